/*
 * Holds an optional prefix and a required suffix, compares and hashes instances by both values,
 * and builds toString from two text fragments produced at runtime by decodeChars. decodeChars
 * first maps the companion's character table and key through methods found by reflection and
 * cached in ReflectionCache.methodCache. It then undoes a pairwise table substitution and applies
 * a final XOR, while buildKeyString supplies the reflective method names. Mutable counters in the
 * companion are shared by every instance and updated by several members without synchronization.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * prefix may be null and takes part in equality and hashing as null; suffix is never null.
 */
class TextPair (private val prefix: String?, private val suffix: String) {

    /**
     * Returns prefix unchanged; the counter arithmetic around it does not change the returned
     * value.
     */
    val head: String?
        get() {
            val i = 2 % 2
            val lastIndex = indexA
            val i1 = lastIndex + 35
            indexB = i1 % 128
            val i2 = i1 % 2
            val value = prefix
            val i3 = lastIndex + 97
            indexB = i3 % 128
            if (i3 % 2 == 0) {
                val i4 = 87 / 0
            }
            return value
        }
    /**
     * Returns suffix unchanged; the returned value does not depend on the counter updates.
     */
    val tail: String
        get() {
            val i = 2 % 2
            val i1 = indexB + 7
            indexA = i1 % 128
            val i2 = i1 % 2
            val value = suffix
            if (i2 != 0) {
                val i3 = 47 / 0
            }
            return value
        }

    override fun equals(other: Any?): Boolean {
        val i = 2 % 2
        // Identity shortcut, so a pair always equals itself without comparing fields.
        if (this === other) return true
        return if (other is TextPair) {
            // Kotlin != on String? compares with equals and treats two nulls as equal, so two
            // pairs with null prefixes can still match.
            if (prefix != other.prefix) {
                return false
            }
            if (suffix != other.suffix) {
                val i1 = indexA + 87
                indexB = i1 % 128
                val i2 = i1 % 2
                return false
            }
            true
        } else {
            val i1 = indexB + 125
            indexA = i1 % 128
            val i2 = i1 % 2
            false
        }
    }

    override fun hashCode(): Int {
        val i = 2 % 2
        val string: Any? = prefix
        // A null prefix contributes 0, so the hash reduces to suffix.hashCode(). For example, a
        // prefix hash of 1 and a suffix hash of 2 give 1 * 31 + 2 = 33.
        var n: Int = if (string == null) {
            val lastIndex = indexB
            val i2 = lastIndex + 19
            indexA = i2 % 128
            val i3 = i2 % 2
            val i4 = lastIndex + 109
            indexA = i4 % 128
            val i5 = i4 % 2
            0
        } else {
            string.hashCode()
        }
        // Uses the same two fields as equals, so equal pairs always hash alike.
        return n * 31 + suffix.hashCode()
    }

    override fun toString(): String {
        val i = 2 % 2
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // Fragment length is 14 plus the sign of the global action key timeout, so a positive
        // timeout gives 15.
        val i1 = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 14
        // Color.green(0) takes the green byte of 0, so this shift is 0.
        val b = Color.green(0).toByte()
        val out = arrayOfNulls<Any>(1)
        decodeChars(i1, "", b, out)
        // Interning makes repeated calls share one String instance for the decoded fragment.
        val s = (out[0] as String).intern()
        val string: String? = prefix
        // Seven minus the touch slop shifted right by 8, which is 7 for any slop below 256.
        val i2 = 7 - (ViewConfiguration.getTouchSlop() shr 8)
        // Thread priorities from -20 to 19 plus 20 fall in 0..39, which shift right by 6 to 0,
        // giving a shift of 17.
        val b1 = (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 17).toByte()
        val out1 = arrayOfNulls<Any>(1)
        decodeChars(i2, "", b1, out1)
        // Layout is first fragment, prefix (printed as "null" when absent), second fragment, then
        // suffix.
        val s1 = s + string + (out1[0] as String).intern() + suffix + ""
        val i3 = indexA + 113
        indexB = i3 % 128
        val i4 = i3 % 2
        return s1
    }

    companion object {
        private var cycleCounter = 0
        private var cycleOffset = 1
        private var indexA = 0
        private var indexB = 1
        /**
         * Read by buildKeyString as successive decrements from its starting byte.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 63
        /**
         * Mapped through a reflective method in decodeChars; the code of the result is the width
         * of the lookup grid.
         */
        private var tableKey = '\ue9a6'
        /**
         * Mapped entry by entry into the grid that pair decoding indexes in row-major order.
         */
        private var charTable: CharArray? = charArrayOf()

        // Decodes an encoded string into result[0] with a pairwise table cipher;
        // the table and its key are first mapped through reflectively resolved methods.
        private fun decodeChars(length: Int, encoded: String?, shift: Byte, result: Array<Any?>) {
            val i1 = 2 % 2
            val i2 = cycleOffset + 19
            cycleCounter = i2 % 128
            if (i2 % 2 != 0) {
                throw NullPointerException()
            }
            val chars: CharArray? = encoded?.toCharArray()
            val state = PairCipherState()
            var table = charTable
            // Each table char goes through the single-int method stored under key 2012443835, and
            // the class lookup and name building run only when the cache has no entry.
            if (table != null) {
                val size = table.size
                val decodedTable = CharArray(size)
                for (i3 in 0 until size) {
                    val c = table[i3]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        var method = ReflectionCache.methodCache.get(2012443835)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val i4 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 29
                            val i5 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3000
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectionCache.loadClass(
                                i4, i5,
                                (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val b1 = 0.toByte()
                            val b2 = b1
                            val nameOut = arrayOfNulls<Any>(1)
                            buildKeyString(b1, b2.toInt(), b2.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(2012443835, method)
                        }
                        // Invoking with a null receiver calls the method as a static method.
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's exception in InvocationTargetException, so
                        // rethrowing its cause surfaces the original exception, while other
                        // failures are rethrown unchanged.
                        throw e.cause ?: e
                    }
                    decodedTable[i3] = charValue
                }
                val i3 = cycleOffset + 101
                cycleCounter = i3 % 128
                val i4 = i3 % 2
                table = decodedTable
            }
            // The key goes through the same cached method as the table entries, so both use one
            // mapping.
            val key = tableKey
            val keyValue: Char
            try {
                val args = arrayOf<Any?>(key.code)
                var method = ReflectionCache.methodCache.get(2012443835)
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val cls = ReflectionCache.loadClass(
                        30 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        MotionEvent.axisFromString("") + 3001,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                    ) as Class<*>
                    val b1 = 0.toByte()
                    val b2 = b1
                    val nameOut = arrayOfNulls<Any>(1)
                    buildKeyString(b1, b2.toInt(), b2.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(2012443835, method)
                }
                keyValue = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decoded = CharArray(length)
            val pairLength: Int
            // With an odd length the last char has no partner and is only shifted. For example,
            // length 5 gives pairLength 4, decoded[4] = chars[4] - shift, and the pairs cover
            // indices 0..3.
            if (length % 2 != 0) {
                pairLength = length - 1
                decoded[pairLength] = chars!![pairLength] - shift.toInt()
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    state.first = chars!![state.index]
                    state.second = chars[state.index + 1]
                    // Two equal chars are each shifted back by shift, with no table lookup.
                    if (state.first == state.second) {
                        decoded[state.index] = state.first - shift.toInt()
                        decoded[state.index + 1] = state.second - shift.toInt()
                    } else {
                        val intValue: Int
                        try {
                            // state is passed as an object, so the branch tests below read its
                            // fields after the call returns. The call's result is compared with
                            // state.secondColumn to choose the branch.
                            val args = arrayOf<Any?>(
                                state, state, keyValue.code, state, state, keyValue.code, state,
                                state, keyValue.code, state, state, keyValue.code, state
                            )
                            var method = ReflectionCache.methodCache.get(-1628500186)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    View.resolveSizeAndState(0, 0, 0) + 29,
                                    3113 - TextUtils.getOffsetBefore("", 0),
                                    (26766 - KeyEvent.getDeadChar(0, 0)).toChar()
                                ) as Class<*>
                                val b1 = 0.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildKeyString(b1, (b1.toInt() or 0x38).toByte().toInt(), b1.toShort(), nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionCache.methodCache.put(-1628500186, method)
                            }
                            intValue = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // On a match, the first char comes from the index returned by a second
                        // reflective call and the second from row-major position secondRow * width
                        // + secondColumn.
                        if (intValue == state.secondColumn) {
                            val intValue1: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, keyValue.code, keyValue.code, state, state,
                                    keyValue.code, keyValue.code, state, keyValue.code, state
                                )
                                var method = ReflectionCache.methodCache.get(649808315)
                                if (method == null) {
                                    val i4 = 27 - KeyEvent.getDeadChar(0, 0)
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val cls = ReflectionCache.loadClass(
                                        i4,
                                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2632,
                                        (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
                                    ) as Class<*>
                                    val b1 = 0.toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildKeyString(b1, (b1.toInt() or 0x33).toByte().toInt(), b1.toShort(), nameOut)
                                    method = cls.getMethod(
                                        nameOut[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ReflectionCache.methodCache.put(649808315, method)
                                }
                                intValue1 = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // With a width of 5, secondRow 2 and secondColumn 3 give index 2 * 5 +
                            // 3 = 13.
                            val i4 = state.secondRow * keyValue.code + state.secondColumn
                            decoded[state.index] = table!![intValue1]
                            decoded[state.index + 1] = table[i4]
                        } else if (state.firstRow == state.secondRow) {
                            // For pairs in the same row, each column moves one step left with
                            // wrap-around. With a width of 5, column 0 becomes (0 + 5 - 1) % 5 = 4
                            // and column 3 becomes 2.
                            state.firstColumn = (state.firstColumn + keyValue.code - 1) % keyValue.code
                            state.secondColumn = (state.secondColumn + keyValue.code - 1) % keyValue.code
                            val i4 = state.firstRow * keyValue.code + state.firstColumn
                            val i5 = state.secondRow * keyValue.code + state.secondColumn
                            decoded[state.index] = table!![i4]
                            decoded[state.index + 1] = table[i5]
                        } else {
                            // For pairs in different rows, each char takes the other's column in
                            // its own row. With a width of 5, firstRow 1 and secondColumn 4 give
                            // index 9.
                            val i4 = state.firstRow * keyValue.code + state.secondColumn
                            val i5 = state.secondRow * keyValue.code + state.firstColumn
                            decoded[state.index] = table!![i4]
                            decoded[state.index + 1] = table[i5]
                        }
                    }
                    // Advances to the next pair, so the loop visits only even indices below
                    // pairLength.
                    state.index += 2
                }
            }
            var i4 = 0
            while (i4 < length) {
                // Every position, including an odd trailing char, is XORed with the same constant
                // after the pair pass.
                decoded[i4] = (decoded[i4].code xor 0x359a).toChar()
                i4++
                val i5 = cycleCounter + 39
                cycleOffset = i5 % 128
                val i6 = i5 % 2
            }
            // The decoded text is returned through the caller's one-element array rather than as a
            // return value.
            result[0] = String(decoded)
        }

        // Builds a reflective method name from nameBytes.
        private fun buildKeyString(seed: Byte, base: Int, start: Short, out: Array<Any?>) {
            val bytes = nameBytes
            // The first byte is 122 - base, and each later byte subtracts the next nameBytes entry
            // from the running value.
            var i1 = 122 - base
            val i2 = seed * 3
            var i3 = 3 - start * 3
            // The array holds 1 - 3 * seed bytes and the loop ends once the index reaches -3 *
            // seed. Every call here passes a seed of 0, which gives one byte written on the first
            // pass.
            val built = ByteArray(1 - i2)
            val i4 = 0 - i2
            var i5: Int
            if (bytes == null) {
                // Without a byte array, the start value drops by i3, which is 3 when start is 0.
                i1 += -i3
                i5 = 0
            } else {
                i5 = 0
            }
            while (true) {
                built[i5] = i1.toByte()
                if (i5 == i4) {
                    // String(byte[], hibyte) builds each char from hibyte 0 and the byte's low 8
                    // bits.
                    out[0] = java.lang.String(built, 0) as String
                    return
                }
                // The nameBytes index starts at 3 - 3 * start and is incremented before each read,
                // so the first entry read is at 4 - 3 * start.
                i3++
                i5++
                i1 += -bytes!![i3]
            }
        }
    }
}
