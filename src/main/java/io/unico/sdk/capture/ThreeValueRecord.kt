/*
 * Wraps three strings in a value type whose map view and text view take their keys and labels from
 * a block cipher run at call time. asMap and toString call decryptString. It converts the
 * companion's cipherKey into subkeys through a reflectively loaded method, runs 16 Feistel rounds
 * on each 64-bit block of seed ints, and keeps the requested number of chars. Reflected Method
 * objects are cached in ReflectionCache.methodCache under fixed int keys, so class resolution and
 * name decoding happen only on a cache miss. Every public member advances the companion counters
 * accessSequence and accessSequenceNext modulo 128, and these counters are shared by all instances
 * without synchronization.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds three string values. The map keys and the text labels used by [asMap] and
 * [toString] are decrypted at runtime.
 */
class ThreeValueRecord(
    private val firstValue: String,
    private val secondValue: String,
    private val thirdValue: String
) {

    /**
     * Decrypts three keys and pairs them with the values in constructor order. The char counts
     * reduce to constants: KeyEvent.normalizeMetaState(0) and Color.alpha(0) are 0, giving 4, and
     * getMinimumFlingVelocity() shr 16 is 0 for any velocity below 65536, giving 7. intern() makes
     * repeated calls return one shared String instance per key text.
     */
    fun asMap(): Map<String, Any> {
        val next = accessSequenceNext + 43
        accessSequence = next % 128
        val firstKeyOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(1567170111, -506282996), 4 - KeyEvent.normalizeMetaState(0), firstKeyOut)
        val firstKey = (firstKeyOut[0] as String).intern()
        val secondKeyOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 7, secondKeyOut)
        val secondKey = (secondKeyOut[0] as String).intern()
        val thirdKeyOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(1073735369, -438708447), 4 - Color.alpha(0), thirdKeyOut)
        val thirdKey = (thirdKeyOut[0] as String).intern()
        // mapOf with several pairs keeps insertion order, so iteration yields first, second,
        // third. If two decrypted keys were equal, the later value would replace the earlier one
        // and the map would hold fewer than three entries.
        val value = mapOf(
            firstKey to firstValue,
            secondKey to secondValue,
            thirdKey to thirdValue
        )
        val after = accessSequenceNext + 17
        accessSequence = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Checks identity first, so a record equals itself without comparing fields. It then compares
     * the three values in order with String equality and stops at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        var sequenceNext = accessSequenceNext
        val next = sequenceNext + 81
        accessSequence = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        if (this === other) return true
        if (other !is ThreeValueRecord) {
            sequenceNext += 41
            accessSequence = sequenceNext % 128
            return false
        }
        if (firstValue != other.firstValue) {
            val step = accessSequence + 57
            accessSequenceNext = step % 128
            return step % 2 == 0
        }
        if (secondValue != other.secondValue) return false
        if (thirdValue != other.thirdValue) return false
        return true
    }

    /**
     * Combines the three value hashes with multiplier 31, using the same fields that equals
     * compares. For example, hashes 1, 2, 3 give (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        val next = accessSequence + 31
        accessSequenceNext = next % 128
        var result = firstValue.hashCode()
        result = 31 * result + secondValue.hashCode()
        result = 31 * result + thirdValue.hashCode()
        val after = accessSequenceNext + 39
        accessSequence = after % 128
        return result
    }

    /**
     * Builds prefix, first value, separator, second value, separator, third value and a closing
     * ")". The prefix count is 14 because Color.blue(0) is 0.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), Color.blue(0) + 14, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        // convertQuartSecToDecDegrees(0) returns 0.0, so the sign expression below is 0 and the
        // separator count is 10.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstSeparatorOut = arrayOfNulls<Any>(1)
        decryptString(
            intArrayOf(),
            10 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            firstSeparatorOut
        )
        val firstSeparator = (firstSeparatorOut[0] as String).intern()
        val secondSeparatorOut = arrayOfNulls<Any>(1)
        // For any thread id below 4194304, myTid() shr 22 is 0 and the count is 7.
        decryptString(intArrayOf(), 7 - (android.os.Process.myTid() shr 22), secondSeparatorOut)
        val text = prefix + firstValue + firstSeparator + secondValue +
            (secondSeparatorOut[0] as String).intern() + thirdValue + ")"
        val next = accessSequenceNext + 49
        accessSequence = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Returns the first constructor value and writes accessSequenceNext from accessSequence before
     * returning.
     */
    val first: String
        get() {
            val next = accessSequence + 117
            accessSequenceNext = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return firstValue
        }

    val second: String
        get() {
            val next = accessSequence + 3
            accessSequenceNext = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return secondValue
        }

    /**
     * Reads accessSequenceNext once and derives both writes to accessSequence from that single
     * snapshot.
     */
    val third: String
        get() {
            val sequenceNext = accessSequenceNext
            val next = sequenceNext + 119
            accessSequence = next % 128
            val value = thirdValue
            val after = sequenceNext + 69
            accessSequence = after % 128
            if (after % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Holds the decoding state shared by every instance: the byte table, the counters and the
     * cipher key.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var seedValue: Int = 0

        /**
         * Companion initializers run in textual order. This block must stay below the keyBytes and
         * seedValue declarations, otherwise their own initializers would run afterwards and
         * overwrite what initKeys assigns.
         */
        init {
            initKeys()
        }

        private var decodeSequence = 0
        private var decodeSequenceNext = 1
        private var accessSequence = 0
        private var accessSequenceNext = 1
        /**
         * Starts as an empty array rather than null. decryptString dereferences it with !!, so it
         * must not be set to null.
         */
        private var cipherKey: IntArray? = IntArray(0)

        private fun initKeys() {
            keyBytes = ByteArray(0)
            seedValue = 138
        }

        /**
         * Writes halfLength*2+1 bytes into out[0] as an ISO-8859-1 string, which maps each byte to
         * the char with the same unsigned value. The first byte is 118 - 3*valueSeed, and each
         * later byte adds keyBytes[source], where source starts at 4 - 3*offsetSeed. With
         * halfLength 0, lastIndex is 0, so exactly one byte is written and the loop returns before
         * reading data.
         */
        private fun decodeBytes(offsetSeed: Int, halfLength: Short, valueSeed: Int, out: Array<Any?>) {
            val data = keyBytes
            val lastIndex = halfLength * 2
            var source = 3 - offsetSeed * 3
            var current = 118 - valueSeed * 3
            val result = ByteArray(lastIndex + 1)
            var i = 0
            // When keyBytes is null, the first byte comes from source + lastIndex instead of
            // valueSeed.
            if (data == null) {
                current = source + lastIndex
            }

            while (true) {
                source++
                result[i] = current.toByte()
                val next = i + 1
                if (i == lastIndex) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                current += data!![source]
                i = next
            }
        }

        /**
         * Decrypts seed two ints at a time and places the first args chars of the result into
         * result[0]. seed must have an even length, and args must not exceed seed.size*2, the
         * number of chars produced.
         */
        private fun decryptString(seed: IntArray, args: Int, result: Array<Any?>) {
            val cipherState = CipherBlock()
            val block = CharArray(4)
            val output = CharArray(seed.size * 2)

            // First pass: maps each cipherKey entry through a static int-to-int method. Its length
            // sets how many subkeys are used.
            var key = cipherKey
            if (key != null) {
                val tick = decodeSequence + 77
                decodeSequenceNext = tick % 128
                val converted = IntArray(key.size)
                for (i in key.indices) {
                    val entry = key[i]
                    val decoded: Int
                    try {
                        // Looks up the cached Method. On a miss, the class is resolved, the method
                        // name is decoded and the Method is stored, so later entries and later
                        // calls skip reflection setup.
                        var method: Any? = ReflectionCache.methodCache.get(317792223)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val cls = ReflectionCache.resolveClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 52,
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2122,
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // halfLength 0 makes decodeBytes return a one-char name that depends
                            // only on valueSeed.
                            decodeBytes(zero.toInt(), zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(317792223, method)
                        }
                        // Passes null as the receiver, so the resolved method must be static and
                        // take a single int.
                        decoded = (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflection wrapper such as
                        // InvocationTargetException, so callers see the invoked method's own
                        // exception.
                        throw e.cause ?: e
                    }
                    converted[i] = decoded
                }
                key = converted
            }

            // The subkey array is sized from the first pass, and the second pass below must yield
            // at least that many entries for the arraycopy.
            val length = key!!.size
            val subkeys = IntArray(length)
            // Second pass over cipherKey, using the same cached converter as the first pass; its
            // output fills subkeys.
            var sourceKey = cipherKey
            if (sourceKey != null) {
                val tick = decodeSequence + 45
                decodeSequenceNext = tick % 128
                val converted = IntArray(sourceKey.size)
                var i = 0
                while (i < sourceKey.size) {
                    val step = decodeSequenceNext + 61
                    decodeSequence = step % 128
                    // Both branches convert sourceKey[i] in the same way; only the second branch
                    // advances i.
                    if (step % 2 != 0) {
                        val entry = sourceKey[i]
                        val decoded: Int
                        try {
                            var method: Any? = ReflectionCache.methodCache.get(317792223)
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val cls = ReflectionCache.resolveClass(
                                    52 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 2123,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero.toInt(), zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(317792223, method)
                            }
                            decoded = (method as Method).invoke(null, entry) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[i] = decoded
                    } else {
                        val entry = sourceKey[i]
                        val decoded: Int
                        try {
                            var method: Any? = ReflectionCache.methodCache.get(317792223)
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    52 - ExpandableListView.getPackedPositionType(0L),
                                    2123 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero.toInt(), zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(317792223, method)
                            }
                            decoded = (method as Method).invoke(null, entry) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[i] = decoded
                        i++
                    }
                }
                sourceKey = converted
            }
            System.arraycopy(sourceKey, 0, subkeys, 0, length)

            cipherState.index = 0
            // Each iteration consumes seed[index] and seed[index+1] as one 64-bit block.
            while (cipherState.index < seed.size) {
                // Splits each int into high and low 16-bit chars and then recombines them. For
                // example, 0x00010002 becomes chars 1 and 2, and left = (1 shl 16) + 2 = 65538.
                block[0] = (seed[cipherState.index] shr 16).toChar()
                block[1] = seed[cipherState.index].toChar()
                block[2] = (seed[cipherState.index + 1] shr 16).toChar()
                block[3] = seed[cipherState.index + 1].toChar()
                cipherState.left = (block[0].code shl 16) + block[1].code
                cipherState.right = (block[2].code shl 16) + block[3].code
                // reorderSubkeys is applied once before the rounds and once after each block.
                CipherBlock.reorderSubkeys(subkeys)
                // Each round XORs left with a subkey, passes it through roundFunction and the
                // reflected combiner, and shifts the old right into left. This uses subkeys[0]
                // through subkeys[15].
                for (round in 0 until 16) {
                    val tick = decodeSequence + 59
                    decodeSequenceNext = tick % 128
                    cipherState.left = cipherState.left xor subkeys[round]
                    val mixed = CipherBlock.roundFunction(cipherState.left)
                    val roundResult: Int
                    try {
                        var method: Any? = ReflectionCache.methodCache.get(2090314269)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.resolveClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 46,
                                1939 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (61821 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toInt(), zero.toShort(), zero.toInt(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methodCache.put(2090314269, method)
                        }
                        // The combiner receives cipherState three times along with the mixed
                        // value. Its int result becomes the new right half.
                        roundResult = (method as Method).invoke(null, cipherState, mixed, cipherState, cipherState) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cipherState.left = cipherState.right
                    cipherState.right = roundResult
                }
                // Swaps the halves back after the last round, then XORs them with subkeys[16] and
                // subkeys[17]. The subkey array therefore needs at least 18 entries for any
                // non-empty seed.
                val swap = cipherState.left
                cipherState.left = cipherState.right
                cipherState.right = swap
                cipherState.right = cipherState.right xor subkeys[16]
                cipherState.left = cipherState.left xor subkeys[17]
                // ushr takes the high 16 bits without sign extension, and toChar keeps only the
                // low 16 bits.
                block[0] = (cipherState.left ushr 16).toChar()
                block[1] = cipherState.left.toChar()
                block[2] = (cipherState.right ushr 16).toChar()
                block[3] = cipherState.right.toChar()
                CipherBlock.reorderSubkeys(subkeys)
                // index counts ints, so int i maps to chars 2i and 2i+1, and each block fills four
                // consecutive chars.
                output[cipherState.index * 2] = block[0]
                output[cipherState.index * 2 + 1] = block[1]
                output[cipherState.index * 2 + 2] = block[2]
                output[cipherState.index * 2 + 3] = block[3]
                // Code in this loop changes cipherState.index only through this reflected call,
                // which receives cipherState. Loop progress therefore comes from this call.
                try {
                    var method: Any? = ReflectionCache.methodCache.get(-354853043)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ReflectionCache.resolveClass(
                            TextUtils.lastIndexOf("", '0') + 62,
                            View.MeasureSpec.getSize(0) + 3289,
                            (43520 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-354853043, method)
                    }
                    (method as Method).invoke(null, cipherState, cipherState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Keeps only the first args chars. For example, a two-int seed yields four chars, and
            // asMap's count of 4 uses all of them.
            result[0] = String(output, 0, args)
        }
    }
}
