/*
 * Holds one nullable token that Gson fills from the JSON key "Token", with a getter, equals,
 * hashCode and toString. toString's text comes from decodeString. That method maps charTable
 * through a helper found by reflection, copies the slice described by action, and, when origin is
 * given, passes each char through one of two helpers chosen from origin's bytes. It then rotates,
 * reverses and shifts the chars as action and reverseStep ask. Helpers are cached in
 * DecoderRegistry.methods by integer id, and their names come from decodeBytes. The companion
 * counters and flags are shared by every instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

class UnicoCheckCameraOpenerSelfie {

    companion object{
        //region [Scramble_Static_String_Parameters]
        private var keyBytes : ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * counterA and counterB are rewritten from each other as (other + k) % 128 inside
         * decodeString, so both stay in 0..127 and they steer the per-char branch choices.
         */
        private var counterA  : Int = 0
        private var counterB : Int =  1
        /**
         * getToken, equals, hashCode and toString update these as (other + k) % 128; getToken's
         * result does not depend on them.
         */
        private var flagA    : Int = 0
        private var flagB   : Int  =  1
        //endregion

        //region [Intialization_static]
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 50
        }

        /**
         * Runs once when the companion is initialised, before decodeBytes can read keyBytes.
         */
        init {
            initKeys()
            counterA  = 0
            counterB  =  1
            flagA    = 0
            flagB   = 1
        }
        //endregion

        //region [Scramble_String_Funtion_toString]
        private var charTable: CharArray? = charArrayOf()

        // Decodes a slice of charTable: each char goes through reflectively loaded helpers, then the
        // result is optionally rotated, reversed and shifted as given by action.
        private fun decodeString(origin: String?, action: IntArray,reverseStep: Boolean,stringStorage: Array<Any?>){

            // A null origin leaves originBytes null, which skips the whole per-char helper stage;
            // ISO-8859-1 gives one byte per char.
            val originBytes = origin?.let {
                val step = counterB + 99
                counterA = step % 128
                it.toByteArray(charset("ISO-8859-1"))
            }
            val state = CharDecodeState()
            // action must hold at least four entries: start index, slice length, shift amount and
            // rotation.
            val startPosition = action[0]
            val length = action[1]
            val shift = action[2]
            val rotation = action[3]

            var keyChars: CharArray? = charTable
            // Maps every char of charTable into a new array, so charTable itself is never changed
            // and the mapping runs again on each call.
            if (keyChars != null) {
                val size = keyChars.size
                val dict = CharArray(size)
                for (i in 0 until size) {
                    val c = keyChars[i]
                    val decoded = try {
                        val args = arrayOf<Any?>(c.code)
                        var method = DecoderRegistry.methods.get(192865687)
                        if (method == null) {
                            val decoderClass = DecoderRegistry.loadClass(Color.blue(0) + 28, Color.blue(0) + 2762,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()) as Class<*>
                            val seed: Byte = 0
                            val step = (seed + 1).toByte()
                            val nameStorage = arrayOfNulls<Any>(1)
                            // Passes seed 0, shift 1 and size 0, which asks decodeBytes for a
                            // single byte.
                            decodeBytes(seed, step.toInt(), (step - 1).toByte(), nameStorage)
                            method = decoderClass.getMethod(nameStorage[0] as String, Int::class.javaPrimitiveType)
                            DecoderRegistry.methods.put(192865687, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    dict[i] = decoded
                }
                keyChars = dict
            }

            var chars = CharArray(length)
            // Copies length chars starting at startPosition; startPosition + length must not
            // exceed the mapped table.
            System.arraycopy(keyChars, startPosition, chars, 0, length)
            if(originBytes != null){
                val dest = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val step = counterA + 71
                    counterB = step % 128
                    // The helper depends on the parity of step: when step is even, a byte of 0
                    // picks the first helper, and when it is odd, a byte of 1 does; any other byte
                    // goes to the else branch. For example, with counterA at 0, step is 71, so a
                    // byte of 1 picks the first helper and a byte of 0 picks the second.
                    if (if (step % 2 == 0) originBytes[state.index].toInt() == 0 else originBytes[state.index].toInt() == 1) {
                        val index = state.index
                        val current = chars[state.index]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            // Both helpers get the current code and the previous output char, so
                            // each result depends on the one before it; previous starts at 0.
                            args[1] = previous.code
                            args[0] = current.code
                            var method = DecoderRegistry.methods.get(-906496827)
                            if (method == null) {
                                val classSeed = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 53
                                val classIndex = 2387 - KeyEvent.keyCodeFromString("")
                                val maxVolume = AudioTrack.getMaxVolume()
                                val decoderClass = DecoderRegistry.loadClass(classSeed, classIndex,
                                    (38562 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()) as Class<*>
                                val seed: Byte = 0
                                val nameShift = seed
                                val nameStorage = arrayOfNulls<Any>(1)
                                decodeBytes(seed, nameShift.toInt(), nameShift, nameStorage)
                                method = decoderClass.getMethod(nameStorage[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                DecoderRegistry.methods.put(-906496827, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        dest[index] = decoded
                    } else {
                        val index = state.index
                        val current = chars[state.index]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = DecoderRegistry.methods.get(1875659467)
                            if (method == null) {
                                val decoderClass = DecoderRegistry.loadClass((ViewConfiguration.getLongPressTimeout() shr 16) + 29,
                                    ExpandableListView.getPackedPositionType(0L) + 3113,
                                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 26766).toChar()) as Class<*>
                                val seed: Byte = 0
                                val nameShift = (seed + 2).toByte()
                                val nameStorage = arrayOfNulls<Any>(1)
                                decodeBytes(seed, nameShift.toInt(), (nameShift - 2).toByte(), nameStorage)
                                method = decoderClass.getMethod(nameStorage[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                DecoderRegistry.methods.put(1875659467, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        dest[index] = decoded
                    }
                    // previous takes the decoded output, not the input, so the chain follows what
                    // was written to dest.
                    previous = dest[state.index]
                    // This loop never increments state.index itself; the helper, which gets state
                    // in both slots, is what advances it.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = DecoderRegistry.methods.get(266633811)
                        if (method == null) {
                            val decoderClass = DecoderRegistry.loadClass(((android.os.Process.getThreadPriority(0) + 20) shr 6) + 28,
                                android.os.Process.getGidForName("") + 2096, TextUtils.indexOf("", "").toChar()) as Class<*>
                            val seed: Byte = 0
                            val nameStorage = arrayOfNulls<Any>(1)
                            decodeBytes(seed, (seed.toInt() or 0x38).toByte().toInt(), seed, nameStorage)
                            method = decoderClass.getMethod(nameStorage[0] as String, Any::class.java, Any::class.java)
                            DecoderRegistry.methods.put(266633811, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // counterA is changed here, so the parity test for the next char can flip.
                    val after = counterB + 39
                    counterA = after % 128
                }
                chars = dest
            }

            var position: Int
            // Rotates left by rotation, which must not exceed length. For example, "abcde" with
            // rotation 2 has split 3: "ab" moves to the end and "cde" to the front, giving
            // "cdeab".
            if (rotation > 0) {
                val step = counterB + 99
                counterA = step % 128
                val copy = CharArray(length)
                position = 0
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                position = 0
            }
            // On an even step each output char comes from the mirrored slot; with length 4, index
            // 0 reads chars[3] and index 3 reads chars[0].
            if (reverseStep){
                val dest = CharArray(length)
                while (true){
                    state.index = position
                    if (state.index >= length) {
                        break
                    }
                    val step = counterB + 63
                    counterA = step % 128
                    if (step % 2 != 0) {
                        dest[state.index] = chars[0]
                    }else{
                        dest[state.index] = chars[length - state.index - 1]
                    }
                    position = state.index + 1
                }
                chars = dest
            }
            // chars is always a fresh array from the copy above, so these in-place edits never
            // reach charTable.
            if (shift > 0){
                var shiftPosition = 0
                while (true){
                    state.index = shiftPosition
                    if (state.index >= length) {
                        break
                    }
                    val step = counterB + 105
                    counterA = step % 128
                    if (step % 2 != 0) {
                        chars[state.index] = (chars[state.index].code / action[3]).toChar()
                        shiftPosition = state.index
                        continue
                    }
                    // On an even step each code is lowered by action[2]; for example, 'd' (100)
                    // with shift 3 becomes 'a' (97), and the loop moves to the next index.
                    chars[state.index] = (chars[state.index].code - action[2]).toChar()
                    shiftPosition = state.index + 1
                }
            }

            // The result is handed back in slot 0 of stringStorage, as the callers expect.
            stringStorage[0] =  String(chars)
        }
        //endregion

        //region [Scramble_String_Function_decode_string]
        // Builds the name of a reflectively called method from keyBytes.
        private fun decodeBytes(seed: Byte, shift: Int, size: Byte, stringStorage: Array<Any?>){
            // The loop stops when next reaches length. With size 0, length is 1, so one byte is
            // written and keyBytes is never read. With size -1, length is 4, and three entries are
            // added, starting at index 4 - seed * 4.
            val length = 1 - size * 3
            var position = 4 - seed * 4
            var value = 121 - shift
            val bytes = keyBytes
            val stringBytes = ByteArray(length)
            var index: Int
            if (bytes == null) {
                // The post-increment on the null branch moves the starting read position forward
                // by one.
                value = position++ + value
                index = 0
            } else {
                index = 0
            }
            while (true){
                val next = index + 1
                stringBytes[index] = value.toByte()
                if (next == length) {
                    stringStorage[0] = String(stringBytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the running value plus the next keyBytes entry.
                val delta = bytes!![position]
                position++
                value += delta
                index = next
            }
        }
        //endregion

    }

    /**
     * Gson sets this private field by reflection from the JSON key "Token", so no setter is
     * needed; it stays null when the key is absent.
     */
    @SerializedName("Token")
    private var token: String? = null

    fun getToken(): String? {
        // flagB is read once into flag, so both flagA writes start from the same value.
        val flag = flagB
        val before = flag + 21
        flagA = before % 128
        val token = this.token
        val after = flag + 103
        flagA = after % 128
        return token
    }

    /**
     * Checks identity, then type, then token; Kotlin's != on nullable strings treats two null
     * tokens as equal.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) {
            val step = flagB + 71
            val next = step % 128
            flagA = next
            val after = next + 73
            flagB = after % 128
            if (after % 2 == 0) {
                val i = 95 / 0
            }
            return true
        }
        if (other !is UnicoCheckCameraOpenerSelfie) {
            return false
        }
        if (token != other.token) {
            val step = flagA + 43
            flagB = step % 128
            return false
        }

        return true
    }

    override fun hashCode(): Int {

        val step = flagB + 37
        flagA = step % 128
        // A null token hashes to 0, in line with equals treating two null tokens as equal.
        val result = token?.hashCode() ?: 0
        val after = flagB + 107
        flagA = after % 128
        if(after % 2 != 0) throw java.lang.NullPointerException()
        return result
    }


    override fun toString(): String {

        val stringStorate = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(),true, stringStorate)
        var message = ("" + (stringStorate[0] as String))
        // String concatenation writes a null token as the text "null"; the decoded prefix comes
        // first.
        message += token + ")"
        val step = flagA + 81
        flagB = step % 128
        if(step % 2 == 0) throw java.lang.NullPointerException()

        return message
    }
}
