/*
 * Holds two strings that equals, hashCode and toString work from, and builds toString's text by
 * feeding key values through decodeString. decodeString sends each input char through two static
 * helper methods, which it finds by reflection and caches in DecoderRegistry.methods under a fixed
 * integer id, so each lookup happens only on a cache miss. decodeBytes builds the helper method
 * names from keyBytes, which the companion init sets when the class is initialised. The counters
 * and flags in the companion are shared by every instance and are rewritten on each call, with no
 * locking.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

class UnicoCheckCameraOpenerDocument private constructor(
    private val first: String = "",
    private val second: String = ""
) {
    /**
     * The primary constructor is private, so this no-arg constructor delegates to it with first
     * and second both empty.
     */
    constructor() : this("", "")

    companion object{
        //region [Scramble_Static_String_Parameters]
        private var keyBytes : ByteArray? = null
        private var keyOffset: Int = 0
        // Only decodeString writes counterB, always as (counterA + k) % 128, so it stays in
        // 0..127; counterA is written only by init, so with counterA at 0 the step at 112 leaves
        // counterB at 99.
        private var counterA  : Int = 0
        private var counterB : Int =  1
        // equals, hashCode and toString write flagB as (flagA + k) % 128; none of their results
        // depend on these writes.
        private var flagA    : Int = 0
        private var flagB   : Int  =  1
        //endregion

        //region [Intialization_static]
        private fun initKeys() {
            // keyBytes becomes non-null here, so decodeBytes takes its non-null branch.
            keyBytes = byteArrayOf()
            keyOffset = 216
        }

        // Runs once when the companion is initialised, before any decode call can read keyBytes;
        // the counter values repeat their declarations.
        init {
            initKeys()
            counterA  = 0
            counterB  =  1
            flagA    = 0
            flagB   = 1
        }
        //endregion

        //region [Scramble_String_Funtion_toString]
        private var xorKey         = 3435333119067001260L

        // Decodes an obfuscated string with helper methods that are looked up reflectively and cached in DecoderRegistry.
        private fun decodeString(origin: String, key: Int,stringStorage: Array<Any?>){

            val encryptedChars = origin.toCharArray()
            val keyState = StringDecodeState()
            keyState.key = key
            val length = encryptedChars.size
            // Holds one helper result per input char, kept as a Long until the second pass narrows
            // it to a Char.
            val decrypted = LongArray(length)
            keyState.index = 0
            // Nothing in this loop increments keyState.index; the helper called at the second
            // cache id receives keyState and is what moves the index forward.
            while (keyState.index < encryptedChars.size ){
                val index = keyState.index
                val charCode = encryptedChars[keyState.index]
                val value = try {
                    // Argument order must match the signature passed to getMethod: an int char
                    // code first, then two Object slots that both hold keyState.
                    val args = arrayOfNulls<Any>(3)
                    args[2] = keyState
                    args[1] = keyState
                    args[0] = charCode.code
                    // On a cache miss, the class is loaded from three values built from platform
                    // calls. The helper's name comes from decodeBytes, and the found Method is
                    // cached under the same id.
                    var method = DecoderRegistry.methods.get(-1189392097)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val decoderClass = DecoderRegistry.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 27,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2632,
                            View.getDefaultSize(0, 0).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val shift = (seed + 1).toByte()
                        val nameStorage = arrayOfNulls<Any>(1)
                        // Passes seed 0, shift 1 and size 0; shift - 1 brings the size argument
                        // back to 0, which makes decodeBytes write exactly one byte.
                        decodeBytes(seed.toInt(), shift.toShort(), (shift - 1).toByte().toShort(), nameStorage)
                        method = decoderClass.getMethod(nameStorage[0] as String,
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        DecoderRegistry.methods.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the helper throws in InvocationTargetException;
                    // rethrowing the cause gives callers the helper's own exception.
                    throw e.cause ?: e
                }
                // The mask (xorKey xor constant) is the same for every char, because nothing in
                // the class assigns xorKey after its declaration.
                decrypted[index] = value xor (xorKey xor 0xb1197bfa120771aauL.toLong())

                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = keyState
                    args[0] = keyState
                    // This id is shared with the second loop, so whichever loop misses first fills
                    // the cache and the other reuses that Method.
                    var method = DecoderRegistry.methods.get(-731638236)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val decoderClass = DecoderRegistry.loadClass(
                            47 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            2716 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (45117 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val shift = seed
                        val nameStorage = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toInt(), shift.toShort(), shift.toShort(), nameStorage)
                        method = decoderClass.getMethod(nameStorage[0] as String, Any::class.java, Any::class.java)
                        DecoderRegistry.methods.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val step = counterA + 99
                counterB = step % 128
            }

            val decryptedChars = CharArray(length)
            // The index is reset so that the helper can walk the same positions again for the
            // narrowing pass.
            keyState.index = 0
            while ( keyState.index < encryptedChars.size){
                val step = counterA + 13
                counterB = step % 128

                // toInt().toChar() keeps only the low 16 bits; for example, 0x10041 becomes
                // 0x0041.
                decryptedChars[keyState.index] = decrypted[keyState.index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = keyState
                    args[0] = keyState
                    var method = DecoderRegistry.methods.get(-731638236)
                    if (method == null) {
                        val decoderClass = DecoderRegistry.loadClass(
                            46 - Drawable.resolveOpacity(0, 0),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2716,
                            (45117 - TextUtils.indexOf("", "")).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val shift = seed
                        val nameStorage = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toInt(), shift.toShort(), shift.toShort(), nameStorage)
                        method = decoderClass.getMethod(nameStorage[0] as String, Any::class.java, Any::class.java)
                        DecoderRegistry.methods.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(decryptedChars)
            val step = counterA + 111
            counterB = step % 128
            if (step % 2 == 0) {
                val i = 17 / 0
                stringStorage[0] = result
                return
            }
            // The result goes back through slot 0 of stringStorage, not as a return value; callers
            // read that slot after the call.
            stringStorage[0] = result
        }
        //endregion

        //region [Scramble_String_Function_decode_string]
        // Builds the name of a reflectively called method from keyBytes.
        private fun decodeBytes(seed: Int, shift: Short, size: Short, stringStorage: Array<Any?>){
            val bytes = keyBytes
            // With size 0, stringBytes has length 1 and last is 0, so one byte is written and the
            // loop returns before it reads keyBytes. With size -1, length is 5 and last is 4, so
            // four entries are read, starting one past the initial position.
            val scaledSize = size * 4
            var value = 68 - shift
            var position = 3 - seed * 3
            val stringBytes = ByteArray(1 - scaledSize)
            val last = 0 - scaledSize
            var index: Int
            if (bytes == null) {
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true){
                // position is incremented before each read, so the first byte read is at 3 - seed
                // * 3 + 1.
                position++
                stringBytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO_8859_1 maps each byte to the char with the same code in 0..255, so the
                    // name has one char per byte.
                    stringStorage[0] = String(stringBytes, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is the running value minus the next keyBytes entry.
                value = -bytes!![position] + value
                index = next
            }
        }
        //endregion

    }

    /**
     * Compares by identity first, then by type, then by first and second in turn; the flag writes
     * do not change the outcome.
     */
    override fun equals(other: Any?): Boolean {

        val step = flagA + 63
        flagB = step % 128
        if (this === other) {
            return true
        }
        if (other !is UnicoCheckCameraOpenerDocument) {
            return false
        }
        if (first != other.first) {
            val mismatch = flagA + 77
            flagB = mismatch % 128
            return false
        }
        if (second != other.second) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        val step = flagA + 125
        flagB = step % 128
        // Uses the same two fields as equals, combined as first.hashCode() * 31 +
        // second.hashCode(), so equal instances hash alike.
        var result = first.hashCode()
        result = result * 31 + second.hashCode()
        val after = flagA + 15
        flagB = after % 128
        return result
    }


    override fun toString(): String {

        // The same one-slot array serves both decodeString calls; the first result is copied into
        // message before the second call overwrites the slot.
        val stringStorate = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.lastIndexOf("", '0', 0) + 39398, stringStorate)
        var message = ("" + (stringStorate[0] as String))
        val value1 = first
        decodeString("", (KeyEvent.getMaxKeyCode() shr 16) + 60637, stringStorate)
        // The final text is: first decoded piece, then first, then second decoded piece, then
        // second.
        message += value1 + (stringStorate[0] as String) + second + ""
        val step = flagA + 45
        flagB = step % 128
        if (step % 2 == 0) {
            val i = 24 / 0
        }
        return message
    }
}
