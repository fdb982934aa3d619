/*
 * Holds one immutable set of capture settings: a CaptureMode, two nullable ints and a nullable
 * boolean. equals, hashCode and toString give it value semantics. Every accessor and comparison
 * also updates two shared counters in the companion object, modulo 128, but the field values
 * returned do not depend on them. toString gets its labels from decryptString, which decodes text
 * through a digraph table and helper methods found by reflection and cached by integer id.
 * decodeMethodName builds those helper names, and invokeReflective forwards two arguments to
 * another helper resolved the same way.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All four fields are fixed in the constructor and never reassigned, so instances built from equal
 * arguments stay equal and keep the same hash for their whole lifetime.
 */
internal class CaptureOptions(
    private val result: CaptureMode,
    private val first: Int?,
    private val second: Int?,
    private val flag: Boolean?
) {

    /**
     * With accessCounter at 0, step is 85 and accessMirror becomes 85 before the stored mode is
     * returned unchanged.
     */
    fun getResult(): CaptureMode {
        val step = accessCounter + 85
        accessMirror = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Chains both counters: with accessMirror 1, step 14 sets accessCounter to 14, then 75 is
     * stored in accessMirror; first is returned as stored, null included.
     */
    fun getFirst(): Int? {
        val step = accessMirror + 13
        val mirror = step % 128
        accessCounter = mirror
        val next = mirror + 61
        accessMirror = next % 128
        return first
    }

    /**
     * Both writes go to accessCounter, so only the second lasts: with accessMirror 1 the counter
     * ends at 12, not 14.
     */
    fun getSecond(): Int? {
        val mirror = accessMirror
        val step = mirror + 13
        accessCounter = step % 128
        val next = mirror + 11
        accessCounter = next % 128
        return second
    }

    /**
     * As in getSecond, the first write is overwritten: with accessCounter 0, accessMirror ends at
     * 49.
     */
    fun getFlag(): Boolean? {
        val counter = accessCounter
        val step = counter + 93
        accessMirror = step % 128
        val next = counter + 49
        accessMirror = next % 128
        return flag
    }

    /**
     * Checks identity, then type, then result, first, second and flag in that order, returning
     * false at the first mismatch. Kotlin's != on nullable values is null-aware, so two nulls
     * count as equal and null against a value does not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = accessCounter + 11
            accessMirror = step % 128
            return true
        }
        // A null argument also fails this type check, so comparing with null gives false.
        if (other !is CaptureOptions) {
            val step = accessMirror + 111
            accessCounter = step % 128
            return false
        }
        if (result != other.result) {
            val step = accessCounter + 17
            accessMirror = step % 128
            return false
        }
        if (first != other.first) {
            val step = accessMirror + 23
            accessCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        if (second != other.second) {
            return false
        }
        if (flag != other.flag) {
            val step = accessMirror + 7
            accessCounter = step % 128
            return false
        }
        return true
    }

    /**
     * Uses the common 31-multiplier scheme over result, first, second and flag, with 0 for each
     * null field, so equal instances hash alike. Example: if result hashed to 7, first were 2 and
     * both other fields null, the result is ((7*31+2)*31+0)*31+0 = 210459.
     */
    override fun hashCode(): Int {
        val step = accessMirror + 123
        accessCounter = step % 128
        val base = result.hashCode() * 31
        val firstHash: Int
        if (first == null) {
            firstHash = 0
        } else {
            firstHash = first.hashCode()
            val next = accessMirror + 65
            accessCounter = next % 128
        }
        val afterFirst = (base + firstHash) * 31
        val secondHash: Int
        if (second == null) {
            val next = accessMirror + 37
            accessCounter = next % 128
            secondHash = 0
        } else {
            secondHash = second.hashCode()
        }
        val afterSecond = (afterFirst + secondHash) * 31
        // Starts at 0 so a null flag adds nothing; the null branch only moves counters.
        var flagHash = 0
        if (flag == null) {
            val counter = accessCounter
            val next = counter + 21
            accessMirror = next % 128
            val last = counter + 107
            accessMirror = last % 128
        } else {
            // A Boolean hashes to 1231 for true and 1237 for false.
            flagHash = flag.hashCode()
        }
        return afterSecond + flagHash
    }

    /**
     * Interleaves four decoded labels with the text of result, first, second and flag. Each
     * label's length and key come from a platform value reduced to its sign or shifted right, plus
     * a constant. Null fields print as "null".
     */
    override fun toString(): String {
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume, -1, 0 or 1, is added to 18; a minimum of 0.0 gives
        // length 18.
        val length1 = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 18
        val complexValue = TypedValue.complexToFloat(0)
        // complexToFloat of 0 is 0.0, so the key is 8.
        val key1 = ((if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 8).toByte()
        val out1 = arrayOfNulls<Any>(1)
        decryptString(length1, "", key1, out1)
        val label1 = (out1[0] as String).intern()
        val resultText = result.toString()
        val pointLength = PointF.length(0.0f, 0.0f)
        // The length of a zero vector is 0.0, giving length 14.
        val length2 = 14 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        // argb with all channels 0 is 0, giving key 19.
        val key2 = (Color.argb(0, 0, 0, 0) + 19).toByte()
        val out2 = arrayOfNulls<Any>(1)
        decryptString(length2, "", key2, out2)
        val label2 = (out2[0] as String).intern()
        val firstText = first.toString()
        // Shifting right by 16 drops values below 65536, so any ordinary tap timeout adds 0 and
        // the length is 11.
        val length3 = (ViewConfiguration.getTapTimeout() shr 16) + 11
        // When no caps modes are reported the subtraction removes 0 and the key is 29.
        val key3 = (29 - TextUtils.getCapsMode("", 0, 0)).toByte()
        val out3 = arrayOfNulls<Any>(1)
        decryptString(length3, "", key3, out3)
        val label3 = (out3[0] as String).intern()
        val secondText = second.toString()
        val length4 = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 9
        val elapsed = SystemClock.elapsedRealtime()
        // Elapsed time is positive once the device has been up for any time, so the key is
        // normally 24.
        val key4 = ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 23).toByte()
        val out4 = arrayOfNulls<Any>(1)
        decryptString(length4, "", key4, out4)
        // flag joins through string concatenation, so a null flag prints as "null"; the trailing
        // empty string adds nothing.
        val text = label1 + resultText + label2 + firstText + label3 + secondText +
                (out4[0] as String).intern() + flag + ""
        val step = accessCounter + 39
        accessMirror = step % 128
        return text
    }

    companion object {
        /**
         * Running deltas that decodeMethodName adds to its seed, read from index offset*4+4
         * onward.
         */
        private var nameData: ByteArray? = null
        private var nameSeed = 0
        private var decryptCounter = 0
        private var decryptMirror = 1
        private var accessCounter = 0
        private var accessMirror = 1
        /**
         * The digraph table read row by row; each char goes through a reflective helper before
         * use, and the stored array itself is never changed.
         */
        private var cipherTable: CharArray? = null
        /**
         * Mapped through the same helper as the table chars to give the table's row width.
         */
        private var cipherKey = '\u0000'

        /**
         * Sets the working values of nameData, nameSeed, cipherTable and cipherKey; the counters
         * get the same values their declarations already give.
         */
        init {
            nameData = byteArrayOf()
            nameSeed = 155
            decryptCounter = 0
            decryptMirror = 1
            accessCounter = 0
            accessMirror = 1
            cipherTable = charArrayOf()
            cipherKey = '\ue9a7'
        }

        // Decodes an obfuscated string with a digraph substitution table whose helpers are resolved through reflection.
        private fun decryptString(length: Int, str: String?, key: Byte, out: Array<Any?>) {
            val start = decryptCounter + 51
            decryptMirror = start % 128
            if (start % 2 == 0) {
                throw NullPointerException()
            }
            // chars is null only when str is null; later steps unwrap it with !!.
            val chars = str?.toCharArray()
            // The reflective helpers receive this object several times, and the branches below
            // read row1, row2, col1 and col2 from it after those calls.
            val state = CipherState()
            var table = cipherTable
            // Maps each table char through the helper cached under 2012443835 into a fresh array;
            // table then refers to the copy, so cipherTable itself stays as declared.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                var index = 0
                while (index < size) {
                    val tableChar = table[index]
                    val decodedChar = try {
                        val args = arrayOf<Any?>(tableChar.code)
                        // On a cache miss, the class is loaded with arguments built from platform
                        // values, the method name comes from decodeMethodName, and the Method is
                        // cached so later calls skip the lookup.
                        var method: Any? = ReflectionHelper.methodCache.get(2012443835)
                        if (method == null) {
                            val cls = ReflectionHelper.loadClass(
                                29 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 3000,
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0x38, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionHelper.methodCache.put(2012443835, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the helper; rethrowing the cause
                        // brings back the original one, and a throwable with no cause is rethrown
                        // as is.
                        throw e.cause ?: e
                    }
                    decoded[index] = decodedChar
                    index++
                    val step = decryptCounter + 83
                    decryptMirror = step % 128
                }
                table = decoded
            }
            // The mapped key gives the table width used in every row*width+col index below.
            val width = try {
                val args = arrayOf<Any?>(cipherKey.code)
                var method: Any? = ReflectionHelper.methodCache.get(2012443835)
                if (method == null) {
                    val cls = ReflectionHelper.loadClass(
                        TextUtils.getOffsetBefore("", 0) + 29,
                        3000 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        View.MeasureSpec.getSize(0).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0x38, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionHelper.methodCache.put(2012443835, method)
                }
                ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            val limit: Int
            // An odd length leaves the last char without a partner, so it is only shifted down by
            // key. Length 9 gives limit 8: pairs 0-1 to 6-7 use the table and index 8 is shifted
            // alone.
            if (length % 2 != 0) {
                limit = length - 1
                output[limit] = (chars!![limit].code - key).toChar()
            } else {
                limit = length
            }
            if (limit > 1) {
                state.index = 0
                val step = decryptCounter + 115
                decryptMirror = step % 128
                // Steps two chars at a time; limit is always even here, so index+1 stays in range.
                while (state.index < limit) {
                    state.first = chars!![state.index]
                    state.second = chars[state.index + 1]
                    // A doubled char is never looked up in the table; both copies are shifted down
                    // by key.
                    if (state.first == state.second) {
                        val same = decryptMirror + 1
                        decryptCounter = same % 128
                        output[state.index] = (state.first.code - key).toChar()
                        output[state.index + 1] = (state.second.code - key).toChar()
                    } else {
                        // The helper cached under -1628500186 gets the state and width, and its
                        // result is compared with col2 to pick one of three digraph cases.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width, state,
                                state, width, state, state, width, state
                            )
                            var method: Any? = ReflectionHelper.methodCache.get(-1628500186)
                            if (method == null) {
                                val cls = ReflectionHelper.loadClass(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 29,
                                    3113 - ExpandableListView.getPackedPositionGroup(0L),
                                    (26765 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0, name)
                                method = cls.getMethod(
                                    name[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionHelper.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // On a match, the first index comes from a second helper while the second
                        // is computed directly as row2*width+col2.
                        if (column == state.col2) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state, width, width, state, width, state
                                )
                                var method: Any? = ReflectionHelper.methodCache.get(649808315)
                                if (method == null) {
                                    val cls = ReflectionHelper.loadClass(
                                        27 - KeyEvent.normalizeMetaState(0),
                                        2633 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(0, 0, 5, name)
                                    method = cls.getMethod(
                                        name[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ReflectionHelper.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.row2 * width + state.col2
                            output[state.index] = table!![firstIndex]
                            output[state.index + 1] = table[secondIndex]
                        } else if (state.row1 == state.row2) {
                            // Same row: both columns shift left by one, wrapping around.
                            val sameRow = decryptCounter + 59
                            decryptMirror = sameRow % 128
                            // Adding width-1 before the modulo keeps the value non-negative: with
                            // width 5, column 0 becomes (0+4)%5 = 4, the last column.
                            state.col1 = (state.col1 + width - 1) % width
                            state.col2 = (state.col2 + width - 1) % width
                            val firstIndex = state.row1 * width + state.col1
                            val secondIndex = state.row2 * width + state.col2
                            output[state.index] = table!![firstIndex]
                            output[state.index + 1] = table[secondIndex]
                        } else {
                            // Different rows and columns: swap the columns of the pair.
                            val firstIndex = state.row1 * width + state.col2
                            val secondIndex = state.row2 * width + state.col1
                            output[state.index] = table!![firstIndex]
                            output[state.index + 1] = table[secondIndex]
                        }
                    }
                    // Advances by a whole pair whichever case ran.
                    state.index += 2
                    val next = decryptMirror + 55
                    decryptCounter = next % 128
                }
            }
            // Every output char, including a trailing odd one and doubled pairs, is XORed with
            // 0x359a as the last step, after all table lookups and key shifts.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            // The function returns nothing, so the text goes back through out[0]; callers cast it
            // to String and intern it.
            out[0] = String(output)
        }

        @JvmStatic
        fun invokeReflective(target: Any?, context: Any?) {
            try {
                val args = arrayOf(target, context)
                var method: Any? = ReflectionHelper.methodCache.get(1104599672)
                if (method == null) {
                    val cls = ReflectionHelper.loadClass(
                        TextUtils.indexOf("", '0') + 29,
                        (ViewConfiguration.getScrollBarSize() shr 8) + 2277,
                        TextUtils.indexOf("", "", 0, 0).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0x28, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionHelper.methodCache.put(1104599672, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Starts from seed+66 and adds successive nameData bytes, storing each running total as
         * one byte. The array has 1-4*length slots and the loop stops at index -4*length. Every
         * call shown passes length 0, so the name is one byte, seed+66, and nameData is never
         * read: seed 0x38 gives 122.
         */
        private fun decodeMethodName(offset: Short, length: Short, seed: Byte, out: Array<Any?>) {
            var position = offset * 4 + 4
            var value = seed + 66
            val data = nameData
            val count = length * 4
            val bytes = ByteArray(1 - count)
            val last = 0 - count
            var index: Int
            if (data == null) {
                val previous = position
                index = 0
                position++
                value += previous
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // This constructor sets each char's high byte to 0 and its low byte to the
                    // byte, so no charset decoding is applied.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                val delta = data!![position]
                position++
                value += delta
            }
        }
    }
}
