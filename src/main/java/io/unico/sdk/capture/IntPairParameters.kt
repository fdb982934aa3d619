/*
 * Holds two nullable integers and offers them as a two-entry map, a text form, and value-based
 * equality and hashing. The map keys and the text pieces come from decodeString, which substitutes
 * characters in pairs through a table and then XORs each result with 0x359a. decodeString gets the
 * table characters, the key, and two index helpers from static methods that DynamicLoader loads
 * and that are cached in DynamicLoader.methodCache under fixed integer ids. decodeName builds the
 * names used for those lookups from keyBytes. The companion counters are shared mutable state that
 * decodeString and the public methods update as they run.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are compared with Kotlin's null-aware operators, so two instances whose values are
 * both null count as equal.
 */
class IntPairParameters(private val firstValue: Int?,
                        private val secondValue: Int?) {
    /**
     * Shared by all instances: keyBytes feeds decodeName, lookupTable and lookupKey feed
     * decodeString, and the counter pairs are stepped and reduced modulo 128.
     */
    companion object {
        private var keyBytes: ByteArray? = ByteArray(0)
        /**
         * Only read, shifted right by one, to give the shift that decodeName gets for the
         * single-int-parameter lookups.
         */
        private var byteOffset: Int = 112
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * Each entry is passed through the reflected char method before use, and the converted
         * copy is indexed as row times key code plus column.
         */
        private var lookupTable: CharArray? = CharArray(0)
        /**
         * Converted through the same reflected method, and the code of the converted char is the
         * row width of the table.
         */
        private var lookupKey: Char = '\ue9a6'

        // Decodes an obfuscated string with helpers loaded through reflection; the result is written to out[0].
        private fun decodeString(count: Int, input: String?, shift: Byte, out: Array<Any?>) {
            // count sets the output length, and input must hold at least count characters or the
            // indexing below throws. A null input only completes when count is 0, because any
            // other count dereferences chars.
            val sk = 2 % 2
            val chars: CharArray?
            if (input != null) {
                val step = counterB + 45
                counterA = step % 128
                if (step % 2 != 0) {
                    chars = input.toCharArray()
                    val unused = 61 / 0
                } else {
                    chars = input.toCharArray()
                }
            } else {
                chars = null
            }
            // The helper call below receives state; the row and column fields read afterwards are
            // only read after that call.
            val state = DecodeState()
            var table = lookupTable
            // If lookupTable is null, table stays null and the first pair that reaches a
            // substitution branch throws at table!!.
            if (table != null) {
                val length = table.size
                val converted = CharArray(length)
                val step = counterB + 81
                counterA = step % 128
                val parity = step % 2
                for (position in 0 until length) {
                    val current = table[position]
                    val decoded = try {
                        val args = arrayOf<Any?>(current.code)
                        // The method is resolved once and cached under this id, so later calls
                        // skip loadClass and decodeName. The table loop and the key conversion
                        // share the id, so whichever runs first fills the cache for both.
                        var method = DynamicLoader.methodCache.get(2012443835)
                        if (method == null) {
                            val loadedClass = DynamicLoader.loadClass(28 - ImageFormat.getBitsPerPixel(0),
                                3000 - View.MeasureSpec.getSize(0),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                            val nameShift = (byteOffset ushr 1).toByte()
                            val nameOffset = 0.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameShift, nameOffset, nameOffset.toInt(), nameOut)
                            // The lookup names one int parameter; the method is invoked statically
                            // with a null receiver, and its result is cast to Char.
                            method = loadedClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            DynamicLoader.methodCache.put(2012443835, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown inside the invoked method, so the
                        // cause is rethrown to give callers the original exception.
                        throw e.cause ?: e
                    }
                    converted[position] = decoded
                }
                // Only the local reference is replaced. lookupTable itself keeps its unconverted
                // entries, so every call converts the whole table again.
                table = converted
            }
            val keySource = lookupKey
            val key = try {
                val args = arrayOf<Any?>(keySource.code)
                var method = DynamicLoader.methodCache.get(2012443835)
                if (method == null) {
                    val classId = 28 - ExpandableListView.getPackedPositionChild(0L)
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val loadedClass = DynamicLoader.loadClass(classId,
                        3000 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        (ViewConfiguration.getTouchSlop() shr 8).toChar()) as Class<*>
                    val nameShift = (byteOffset ushr 1).toByte()
                    val nameOffset = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameShift, nameOffset, nameOffset.toInt(), nameOut)
                    method = loadedClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    DynamicLoader.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(count)
            val pairLength: Int
            // An odd count leaves the last character without a partner, so it is only shifted
            // down. For example, count 5 gives pairLength 4, and result[4] is chars[4] minus
            // shift.
            if (count % 2 != 0) {
                pairLength = count - 1
                result[pairLength] = (chars!![pairLength].code - shift).toChar()
            } else {
                pairLength = count
            }
            // pairLength is always even, so index + 1 stays inside the array on every pass.
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    state.firstChar = chars!![state.index]
                    state.secondChar = chars[state.index + 1]
                    // An identical pair bypasses the table: both characters lose shift. With shift
                    // 3, two chars of code 100 both become code 97.
                    if (state.firstChar == state.secondChar) {
                        result[state.index] = (state.firstChar.code - shift).toChar()
                        result[state.index + 1] = (state.secondChar.code - shift).toChar()
                    } else {
                        // The helper's int result is compared with state.secondColumn below to
                        // pick one of three substitution cases.
                        val position = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = key.code
                            args[10] = state
                            args[9] = state
                            args[8] = key.code
                            args[7] = state
                            args[6] = state
                            args[5] = key.code
                            args[4] = state
                            args[3] = state
                            args[2] = key.code
                            args[1] = state
                            args[0] = state
                            var method = DynamicLoader.methodCache.get(-1628500186)
                            if (method == null) {
                                val loadedClass = DynamicLoader.loadClass(28 - TextUtils.indexOf("", '0', 0, 0),
                                    TextUtils.indexOf("", '0', 0, 0) + 3114,
                                    (View.resolveSizeAndState(0, 0, 0) + 26766).toChar()) as Class<*>
                                val nameShift = 0.toByte()
                                val nameOffset = nameShift
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameShift, nameOffset, nameOffset.toInt(), nameOut)
                                method = loadedClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java)
                                DynamicLoader.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // In this case a second helper gives the first index, while the second
                        // index is computed directly from the second row and column.
                        if (position == state.secondColumn) {
                            val firstIndex = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = key.code
                                args[8] = state
                                args[7] = key.code
                                args[6] = key.code
                                args[5] = state
                                args[4] = state
                                args[3] = key.code
                                args[2] = key.code
                                args[1] = state
                                args[0] = state
                                var method = DynamicLoader.methodCache.get(649808315)
                                if (method == null) {
                                    val classId = 26 - TextUtils.lastIndexOf("", '0', 0)
                                    val classVariant = TextUtils.getTrimmedLength("") + 2633
                                    val length = PointF.length(0.0f, 0.0f)
                                    val loadedClass = DynamicLoader.loadClass(classId, classVariant,
                                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()) as Class<*>
                                    val nameShift = 5.toByte()
                                    val nameOffset = (nameShift - 5).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(nameShift, nameOffset, nameOffset.toInt(), nameOut)
                                    method = loadedClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                                    DynamicLoader.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * key.code + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // Same row: both columns move one place left and wrap, since adding
                            // key code minus 1 and taking the remainder is subtraction modulo the
                            // width. With a key code of 5, column 0 becomes 4 and column 3 becomes
                            // 2. The new columns are stored back into state.
                            state.firstColumn = (state.firstColumn + key.code - 1) % key.code
                            state.secondColumn = (state.secondColumn + key.code - 1) % key.code
                            val firstIndex = state.firstRow * key.code + state.firstColumn
                            val secondIndex = state.secondRow * key.code + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else {
                            // Different rows: the columns are swapped. With a key code of 5, rows
                            // 1 and 2 and columns 0 and 3 give indices 1*5+3 = 8 and 2*5+0 = 10.
                            val firstIndex = state.firstRow * key.code + state.secondColumn
                            val secondIndex = state.secondRow * key.code + state.firstColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        }
                    }
                    // Moves on to the next pair of characters.
                    state.index += 2
                    val step = counterB + 109
                    counterA = step % 128
                    val parity = step % 2
                }
            }
            // Runs over every output position, including a shifted unpaired last character. XOR
            // with the same constant is its own inverse.
            for (position in 0 until count) {
                val step = counterB + 19
                counterA = step % 128
                val parity = step % 2
                result[position] = (result[position].code xor 0x359a).toChar()
            }
            // out is a one-element holder that passes the string back to the caller.
            out[0] = String(result)
        }

        // Builds a method name from keyBytes; the result is written to out[0].
        private fun decodeName(shift: Byte, offset: Byte, length: Int, out: Array<Any?>) {
            // Produces length*3+1 bytes. The first byte is shift+66, and each later byte is the
            // previous value minus the next keyBytes entry, read from index 4 - offset*3 upward.
            // When keyBytes is null, the first byte becomes size minus that start value, and only
            // a size of 1 completes without reading keyBytes.
            val source = keyBytes
            var value = shift + 66
            val size = length * 3 + 1
            var position = 3 - offset * 3
            val bytes = ByteArray(size)
            var written = 0
            if (source == null) {
                value = -value + size
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                // position is incremented before its first read, so the first index read is one
                // past the starting value.
                position++
                if (next == size) {
                    // This Java constructor sets each char's high byte from the second argument,
                    // here 0, so every byte becomes one char in the 0–255 range.
                    out[0] = java.lang.String(bytes, 0)
                    return
                }
                value = -source!![position] + value
                written = next
            }
        }
    }

    /**
     * Returns the two values under keys produced by decodeString. mapOf keeps insertion order, and
     * if both keys came out equal the second value would replace the first.
     */
    fun toMap(): Map<String, Any?> {
        val sk = 2 % 2
        val step = stateB + 121
        stateA = step % 128
        val parity = step % 2
        val firstLength = TextUtils.getOffsetBefore("", 0) + 1
        val firstShift = (91 - TextUtils.lastIndexOf("", '0')).toByte()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, "", firstShift, firstOut)
        // Interning makes equal keys share one String instance across calls.
        val firstPair = (firstOut[0] as java.lang.String).intern() to firstValue
        val secondLength = -TextUtils.lastIndexOf("", '0', 0)
        val secondShift = (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 109).toByte()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, "", secondShift, secondOut)
        val secondPair = (secondOut[0] as java.lang.String).intern() to secondValue
        val map = mapOf(firstPair, secondPair)
        val nextStep = stateA + 93
        stateB = nextStep % 128
        if (nextStep % 2 == 0) {
            val unused = 15 / 0
        }
        return map
    }

    /**
     * Checks identity first, then the type, then each field in turn; the counter updates on each
     * path do not touch the fields being compared.
     */
    override fun equals(other: Any?): Boolean {
        val sk = 2 % 2
        val matches = true
        if (this === other) {
            return true
        }
        if (other !is IntPairParameters) {
            val step = stateB + 75
            stateA = step % 128
            val parity = step % 2
            return false
        }
        if (firstValue != other.firstValue) {
            val step = stateB + 119
            stateA = step % 128
            return if (step % 2 == 0) false else matches
        }
        if (secondValue != other.secondValue) {
            val step = stateB + 101
            stateA = step % 128
            val parity = step % 2
            return false
        }
        val step = stateA + 111
        stateB = step % 128
        val parity = step % 2
        return true
    }

    /**
     * Combines the fields as 31 times the first hash plus the second hash, with a null first value
     * counting as 0. For example, values 2 and 3 give 2*31+3 = 65, since an Int hashes to itself.
     */
    override fun hashCode(): Int {
        val sk = 2 % 2
        val step = stateB + 37
        var counter = step % 128
        stateA = counter
        val parity = step % 2
        val first = firstValue
        var secondHash = 0
        val firstHash: Int
        if (first == null) {
            counter += 95
            stateB = counter % 128
            val counterParity = counter % 2
            firstHash = 0
        } else {
            firstHash = first.hashCode()
        }
        val partial = firstHash * 31
        val second = secondValue
        if (second == null) {
            val nextStep = stateA + 53
            stateB = nextStep % 128
            if (nextStep % 2 == 0) {
                secondHash = 1
            }
        } else {
            secondHash = second.hashCode()
            val nextStep = stateA + 25
            stateB = nextStep % 128
            val nextParity = nextStep % 2
        }
        return partial + secondHash
    }

    /**
     * Builds the prefix, the first value, the separator, then the second value; the prefix and
     * separator come from decodeString.
     */
    override fun toString(): String {
        val sk = 2 % 2
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val prefixLength = 13 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val prefixShift = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 84).toByte()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(prefixLength, "", prefixShift, prefixOut)
        val prefix = (prefixOut[0] as java.lang.String).intern()
        // Kotlin's toString on a nullable receiver gives "null" for a null value, and the string
        // template below does the same for secondValue. So values null and 7 produce prefix +
        // "null" + separator + "7".
        val firstText = firstValue.toString()
        val separatorLength = 4 - Gravity.getAbsoluteGravity(0, 0)
        val separatorShift = (7 - TextUtils.lastIndexOf("", '0')).toByte()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorLength, "", separatorShift, separatorOut)
        val result = prefix + firstText + (separatorOut[0] as java.lang.String).intern() + secondValue + ""
        val step = stateB + 55
        stateA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }
}
