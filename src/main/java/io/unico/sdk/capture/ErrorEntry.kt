/*
 * Holds a tag, message, throwable and date captured together, returns them through accessors,
 * compares and hashes on all four, and joins them with separator text in toString. Each separator
 * is built at call time by the companion's decodeString. decodeString substitutes characters
 * through a table grid, decodes them in pairs, and XORs the result, calling helper methods found
 * by reflection through DynamicLoader and cached in its methodCache under integer keys. The
 * companion counters flagA and flagB are shared by every instance and rewritten modulo 128 on most
 * calls. decodeMethodName builds the reflected method names from methodNameData, which initStatics
 * sets when the companion loads.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.Date

/**
 * All four fields are private, non-null and never reassigned, so an entry always reports the
 * values it was built with.
 */
class ErrorEntry(
    private val tag: String,
    private val message: String,
    private val throwable: Throwable,
    private val date: Date) {

    /**
     * Stores (flagB + 93) % 128 into flagA before returning the tag; with flagB at 1 the sum is
     * 94, so flagA becomes 94.
     */
    fun tag(): String {
        val zero = 2 % 2
        val next = flagB + 93
        flagA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return tag
    }

    /**
     * Writes both counters: flagA becomes (flagB + 61) % 128, then flagB becomes that value plus
     * 81, modulo 128; from flagB 1 this gives flagA 62 and flagB 143 % 128 = 15.
     */
    fun throwable(): Throwable {
        val zero = 2 % 2
        val next = flagB + 61
        var wrapped = next % 128
        flagA = wrapped
        val result: Throwable
        if (next % 2 != 0) {
            result = this.throwable
            val crash = 95 / 0
        } else {
            result = this.throwable
        }
        wrapped += 81
        flagB = wrapped % 128
        if (wrapped % 2 == 0) {
            val crash = 24 / 0
        }
        return result
    }

    /**
     * Both writes to flagB are based on the same starting flagA, and the second overwrites the
     * first, so flagB ends as (flagA + 63) % 128; from flagA 0 it ends at 63.
     */
    fun date(): Date {
        val zero = 2 % 2
        val current = flagA
        val next = current + 29
        flagB = next % 128
        val parity = next % 2
        val result = this.date
        val next2 = current + 63
        flagB = next2 % 128
        if (next2 % 2 == 0) {
            val crash = 14 / 0
        }
        return result
    }

    /**
     * The text is the prefix, tag, separator, message, separator, throwable text, separator and
     * date, in that order; each separator is decoded and interned on every call.
     */
    override fun toString(): String {
        val zero = 2 % 2
        val uptimeMillis = SystemClock.uptimeMillis()
        // The sign of uptimeMillis is subtracted from 15, so a positive uptime gives a prefix
        // length of 14.
        val prefixLength = 15 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val prefixShift = (Process.getGidForName("") + 7).toByte()
        val prefix = decodeString(prefixLength, "", prefixShift).intern()
        val tag = this.tag
        val minVolume = AudioTrack.getMinVolume()
        // AudioTrack.getMinVolume returns 0.0f, so the sign term is 0 and the length is 10.
        val afterTagLength = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 10
        val afterTagShift = (98 - TextUtils.getCapsMode("", 0, 0)).toByte()
        val afterTag = decodeString(afterTagLength, "", afterTagShift).intern()
        val message = this.message
        // KeyEvent.normalizeMetaState(0) and View.MeasureSpec.getMode(0) both return 0, so this
        // length is 12 and the shift on the next line is 85.
        val afterMessageLength = 12 - KeyEvent.normalizeMetaState(0)
        val afterMessageShift = (85 - View.MeasureSpec.getMode(0)).toByte()
        val afterMessage = decodeString(afterMessageLength, "", afterMessageShift).intern()
        val throwableText = throwable.toString()
        // Shifting the key repeat delay and the process id right leaves 0 for values below 65536
        // and 4194304, giving length 12 and shift 109.
        val afterThrowableLength = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 12
        val afterThrowableShift = (109 - (Process.myPid() shr 22)).toByte()
        val afterThrowable = decodeString(afterThrowableLength, "", afterThrowableShift).intern()
        // The date is inserted through the string template, so it is rendered by Date.toString.
        val result = "$prefix$tag$afterTag$message$afterMessage$throwableText$afterThrowable$date"
        val next = flagA + 115
        flagB = next % 128
        if (next % 2 == 0) {
            val crash = 23 / 0
        }
        return result
    }

    /**
     * Identity returns true at once, and any object that is not an ErrorEntry returns false.
     */
    override fun equals(other: Any?): Boolean {
        val zero = 2 % 2
        if (this === other) {
            return true
        }
        if (other !is ErrorEntry) {
            val next = flagA + 111
            flagB = next % 128
            val parity = next % 2
            return false
        }
        // With equal tags, message, throwable and date are compared in that order with ==, which
        // calls equals, and the first mismatch returns false.
        if (this.tag == other.tag) {
            if (this.message != other.message) {
                return false
            }
            if (this.throwable != other.throwable) {
                return false
            }
            if (this.date != other.date) {
                val next = flagB + 73
                flagA = next % 128
                val parity = next % 2
                return false
            }
            return true
        }
        val next = flagA + 99
        flagB = next % 128
        return next % 2 == 0
    }

    /**
     * Uses the usual 31-multiplier combination so that entries with equal fields hash alike; with
     * field hashes 1, 2, 3 and 4 the result is ((1*31+2)*31+3)*31+4 = 31810, and larger values
     * wrap silently on Int overflow.
     */
    override fun hashCode(): Int {
        val zero = 2 % 2
        val next = flagB + 21
        flagA = next % 128
        val parity = next % 2
        val hashCode = (((tag.hashCode() * 31 + message.hashCode()) * 31 + throwable.hashCode()) *
                31 + date.hashCode())
        val next2 = flagB + 7
        flagA = next2 % 128
        if (next2 % 2 != 0) {
            throw NullPointerException()
        }
        return hashCode
    }

    companion object {
        /**
         * Starts null and is replaced by initStatics before decodeMethodName can read it.
         */
        private var methodNameData: ByteArray? = null
        private var methodNameKey = 0
        /**
         * Counters read and written only by decodeString, kept apart from the instance counters
         * below.
         */
        private var decodeFlagA = 0
        private var decodeFlagB = 1
        private var flagA = 0
        private var flagB = 1
        /**
         * decodeString copies this grid through a reflected per-character method on each call, and
         * the original array is never altered.
         */
        private var cipherTable: CharArray? = charArrayOf()
        /**
         * Passed through the same per-character method to obtain keyValue, the row width used to
         * turn a row and column into a table index.
         */
        private var cipherKey = '\ue9a7'

        /**
         * Runs after the property initializers above, so the assignments in initStatics override
         * their starting values.
         */
        init {
            initStatics()
        }

        private fun initStatics() {
            methodNameData = byteArrayOf()
            methodNameKey = 217
        }

        // Decodes an obfuscated string: pairwise substitution through cipherTable, then an XOR mask.
        private fun decodeString(length: Int, source: String?, shift: Byte): String {
            val zero = 2 % 2
            val chars: CharArray?
            if (source != null) {
                chars = source.toCharArray()
                val next = decodeFlagA + 7
                decodeFlagB = next % 128
                val parity = next % 2
            } else {
                chars = null
            }
            // Carries the pair position, the two characters and their rows and columns; the
            // reflected helpers below receive this object.
            val state = PairCipherState()
            var table = cipherTable
            if (table != null) {
                val current = decodeFlagB
                val next = current + 117
                decodeFlagA = next % 128
                val size: Int
                val decoded: CharArray
                var index: Int
                if (next % 2 != 0) {
                    size = table.size
                    decoded = CharArray(size)
                    index = 1
                } else {
                    size = table.size
                    decoded = CharArray(size)
                    index = 0
                }
                val next2 = current + 29
                decodeFlagA = next2 % 128
                val parity = next2 % 2
                while (index < size) {
                    val c = table[index]
                    val charValue: Char
                    try {
                        // Cache key 2012443835 is also used for the key lookup below, so whichever
                        // lookup runs first loads the method and the other reuses it.
                        var method = DynamicLoader.methodCache.get(2012443835)
                        if (method == null) {
                            val cls = DynamicLoader.loadClass(29 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                3000 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()) as Class<*>
                            val b1: Byte = 0
                            val b2: Byte = b1
                            method = cls.getMethod(decodeMethodName(b1.toInt(), b2, (b2 - 1).toShort()),
                                Int::class.javaPrimitiveType)
                            DynamicLoader.methodCache.put(2012443835, method)
                        }
                        // The method is static, so the receiver is null; it takes the character
                        // code and returns the substituted Char.
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause when there is one, so a failure inside the invoked
                        // method surfaces as its own exception rather than the reflection wrapper.
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                    index++
                }
                table = decoded
            }
            val key = cipherKey
            val keyValue: Int
            try {
                var method = DynamicLoader.methodCache.get(2012443835)
                if (method == null) {
                    val first = Drawable.resolveOpacity(0, 0) + 29
                    val second = KeyEvent.keyCodeFromString("") + 3000
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = DynamicLoader.loadClass(first, second,
                        (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()) as Class<*>
                    val b1: Byte = 0
                    val b2: Byte = b1
                    method = cls.getMethod(decodeMethodName(b1.toInt(), b2, (b2 - 1).toShort()),
                        Int::class.javaPrimitiveType)
                    DynamicLoader.methodCache.put(2012443835, method)
                }
                keyValue = ((method as Method).invoke(null, key.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val count: Int
            // When the length is odd, the branch that sets count to length - 1 decodes the last
            // character alone by subtracting shift, so the pair loop covers only whole pairs;
            // length 13 gives pairs 0–1 through 10–11 and index 12 alone.
            if (length % 2 != 0) {
                val next = decodeFlagB + 115
                decodeFlagA = next % 128
                if (next % 2 != 0) {
                    count = length + 25
                    result[count] = (chars!![count].code + shift).toChar()
                } else {
                    count = length - 1
                    result[count] = (chars!![count].code - shift).toChar()
                }
            } else {
                count = length
            }
            // Walks the input two characters at a time, choosing one of four cases for each pair.
            if (count > 1) {
                state.index = 0
                while (state.index < count) {
                    state.first = chars!![state.index]
                    state.second = chars[state.index + 1]
                    // Equal characters bypass the table, and both are shifted down by shift.
                    if (state.first == state.second) {
                        result[state.index] = (state.first.code - shift).toChar()
                        result[state.index + 1] = (state.second.code - shift).toChar()
                    } else {
                        val column: Int
                        try {
                            var method = DynamicLoader.methodCache.get(-1628500186)
                            if (method == null) {
                                val cls = DynamicLoader.loadClass(ImageFormat.getBitsPerPixel(0) + 30,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3113,
                                    ((ViewConfiguration.getTapTimeout() shr 16) + 26766).toChar()) as Class<*>
                                val b1: Byte = 0
                                method = cls.getMethod(decodeMethodName(56, b1, (b1 - 1).toShort()),
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java)
                                DynamicLoader.methodCache.put(-1628500186, method)
                            }
                            // The Int result is compared with state.secondColumn to choose the
                            // same-column, same-row or rectangle case.
                            column = (method as Method).invoke(null, state, state, keyValue, state, state, keyValue,
                                state, state, keyValue, state, state, keyValue, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        if (column == state.secondColumn) {
                            val next = decodeFlagA + 39
                            decodeFlagB = next % 128
                            val parity = next % 2
                            val firstIndex: Int
                            try {
                                var method = DynamicLoader.methodCache.get(649808315)
                                if (method == null) {
                                    val cls = DynamicLoader.loadClass(27 - KeyEvent.normalizeMetaState(0),
                                        2633 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                        TextUtils.indexOf("", "", 0).toChar()) as Class<*>
                                    val b1: Byte = 0
                                    method = cls.getMethod(decodeMethodName(51, b1, (b1 - 1).toShort()),
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                                    DynamicLoader.methodCache.put(649808315, method)
                                }
                                firstIndex = (method as Method).invoke(null, state, state, keyValue, keyValue, state,
                                    state, keyValue, keyValue, state, keyValue, state) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major position; with keyValue 5, row 2 and column 3 give index
                            // 13.
                            val secondIndex = state.secondRow * keyValue + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // Moves each column one step left with wraparound; adding keyValue - 1
                            // keeps the value non-negative, so with width 5 column 0 becomes 4 and
                            // column 3 becomes 2.
                            state.firstColumn = (state.firstColumn + keyValue - 1) % keyValue
                            state.secondColumn = (state.secondColumn + keyValue - 1) % keyValue
                            val firstIndex = state.firstRow * keyValue + state.firstColumn
                            val secondIndex = state.secondRow * keyValue + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else {
                            val firstIndex = state.firstRow * keyValue + state.secondColumn
                            val secondIndex = state.secondRow * keyValue + state.firstColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        }
                    }
                    // Advances past both characters of the pair just written.
                    state.index += 2
                }
            }
            // Applies the fixed mask to every output position, including a lone final character.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            return String(result)
        }

        // Builds a reflective method name from methodNameData.
        private fun decodeMethodName(offset: Int, size: Byte, start: Short): String {
            // Every call in this file passes size 0 and start -1, so length is 1 and position
            // starts at 3.
            var position = start + 4
            val length = size * 3 + 1
            var value = 122 - offset
            val data = methodNameData
            val bytes = ByteArray(length)
            var index: Int
            // After initStatics has run the data is non-null, so the starting value stays at 122 -
            // offset.
            if (data == null) {
                value += -position
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val nextIndex = index + 1
                // The first byte is written before the length check, so with length 1 the loop
                // returns without reading data.
                bytes[index] = value.toByte()
                position++
                if (nextIndex == length) {
                    // The hibyte constructor sets each char's high byte to 0, so each char equals
                    // its byte's unsigned value.
                    return java.lang.String(bytes, 0).toString()
                }
                // Each further byte is the running value minus the next data byte, truncated to 8
                // bits by toByte.
                value += -data!![position]
                index = nextIndex
            }
        }
    }
}
