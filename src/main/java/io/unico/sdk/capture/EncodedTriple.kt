/*
 * Holds three strings as a value type, with equality and hashing over all three, and a toString
 * that joins them with separators decoded at run time. The separators come from decodeString in
 * the companion, which runs a 16-round keyed block transformation over pairs of ints and keeps the
 * first length chars of the output. Its key table is mapped entry by entry through a method found
 * by reflection. Reflective methods are looked up through ClassResolver and stored in
 * ClassResolver.methodCache under fixed int keys, so later calls skip the lookup. The companion's
 * counters are shared mutable state updated on every decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

class EncodedTriple(
    private val firstPart: String,
    private val secondPart: String,
    private val thirdPart: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EncodedTriple) return false
        if (firstPart != other.firstPart) return false
        if (secondPart != other.secondPart) return false
        if (thirdPart != other.thirdPart) return false
        return true
    }

    /**
     * Uses the usual multiply-by-31 combination over the same three fields equals compares, so
     * equal triples always hash equally.
     */
    override fun hashCode(): Int {
        var result = firstPart.hashCode()
        result = 31 * result + secondPart.hashCode()
        result = 31 * result + thirdPart.hashCode()
        return result
    }

    /**
     * Output is separator, first, separator, second, separator, third, then a closing parenthesis,
     * with each separator length derived from a platform value.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The length is 22 minus the sign of the scroll friction, so a positive friction gives 21
        // and a zero friction gives 22.
        sb.append(decodeString(intArrayOf(), 22 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1))
            .intern())
        sb.append(firstPart)
        // Any long-press timeout below 65536 shifts to 0, giving a length of 11.
        sb.append(decodeString(intArrayOf(), 11 - ViewConfiguration.getLongPressTimeout()
            .shr(16)).intern())
        sb.append(secondPart)
        // '0' has no mirror form, so getMirror returns it unchanged (code 48), and the length
        // becomes 76 - 48 = 28.
        sb.append(decodeString(intArrayOf(), 76 - AndroidCharacter.getMirror('0').code).intern())
        sb.append(thirdPart)
        sb.append(")")
        return sb.toString()
    }

    companion object {
        private var lookupTable: IntArray?
        private var slotA: Int
        private var slotB: Int
        private var cipherBytes: ByteArray?
        private var counterA: Int
        private var counterB: Int
        private var cipherSeed: Int
        init {
            cipherBytes = byteArrayOf()
            lookupTable = intArrayOf()
            slotB = 1
            slotA = 0
            cipherSeed = 192
            counterA = 0
            counterB = 1
        }

        // Builds the name of a reflectively looked-up method from cipherBytes.
        private fun buildLookupName(seed: Short, length: Int, start: Byte): String {
            val bytes = cipherBytes
            var position = start + 4
            var value = 118 - seed * 3
            val last = length * 3
            val out = ByteArray(last + 1)
            var index = 0
            if (bytes == null) {
                // With length 0, last is 0, so this adjustment changes nothing.
                value += -last
            }
            while (true) {
                position++
                out[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                    // the byte count.
                    return String(out, Charsets.ISO_8859_1)
                }
                index++
                value += -bytes!![position]
            }
        }

        /**
         * Each input int carries two 16-bit chars, and two ints form one block of four output
         * chars; the result is cut to length chars.
         */
        private fun decodeString(input: IntArray, length: Int): String {
            var intCache: Int
            val block = CipherBlock()
            val shortArr = CharArray(4)
            val sb = CharArray(input.size * 2)
            var keyTable = lookupTable
            // Each key entry is passed through a static Int-to-Int method found by reflection.
            if (keyTable != null) {
                val mappedKeys = IntArray(keyTable.size)
                for (i in keyTable.indices) {
                    mappedKeys[i] = try {
                        var method = ClassResolver.methodCache.get(317792223)
                        if (method == null) {
                            val type = ClassResolver.resolve(52 - View.getDefaultSize(0, 0),
                                2122 - MotionEvent.axisFromString(""),
                                (Process.myTid() shr 22).toChar()) as Class<*>
                            method = type.getMethod(buildLookupName(1, 0, -1), Int::class.javaPrimitiveType)
                            ClassResolver.methodCache.put(317792223, method)
                        }
                        (method as Method).invoke(null, keyTable[i]) as Int
                    } catch (e: Throwable) {
                        // Exceptions raised by a reflective call arrive wrapped, so the cause is
                        // rethrown when present to surface the underlying error.
                        throw e.cause ?: e
                    }
                }
                keyTable = mappedKeys
            }
            // The working key array is a copy sized to the table, so mixKeys never alters
            // lookupTable. Entries 16 and 17 are read later, so the table needs at least 18
            // entries.
            val keyCount = keyTable!!.size
            val intArr = IntArray(keyCount)
            var sourceTable = lookupTable
            if (sourceTable != null) {
                val mappedKeys = IntArray(sourceTable.size)
                for (i in sourceTable.indices) {
                    counterB = (counterA + 47) % 128
                    mappedKeys[i] = try {
                        var method = ClassResolver.methodCache.get(317792223)
                        if (method == null) {
                            val type = ClassResolver.resolve(100 - AndroidCharacter.getMirror('0').code,
                                TextUtils.indexOf("", '0') + 2124,
                                (Process.myTid() shr 22).toChar()) as Class<*>
                            method = type.getMethod(buildLookupName(1, 0, -1), Int::class.javaPrimitiveType)
                            ClassResolver.methodCache.put(317792223, method)
                        }
                        (method as Method).invoke(null, sourceTable[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceTable = mappedKeys
            }
            System.arraycopy(sourceTable!!, 0, intArr, 0, keyCount)
            block.index = 0
            // Each pair of input ints is one block: 16 keyed rounds, then four output chars.
            while (true) {
                if (block.index >= input.size) {
                    break
                }
                counterA = (counterB + 15) % 128
                // The high and low 16 bits of each int become separate chars, so 0x00410042 splits
                // into 0x0041 and 0x0042.
                shortArr[0] = (input[block.index] shr 16).toChar()
                shortArr[1] = input[block.index].toChar()
                shortArr[2] = (input[block.index + 1] shr 16).toChar()
                shortArr[3] = input[block.index + 1].toChar()
                // Reassembling the halves restores the original two ints as the block's left and
                // right words.
                block.left = (shortArr[0].toInt() shl 16) + shortArr[1].toInt()
                block.right = (shortArr[2].toInt() shl 16) + shortArr[3].toInt()
                CipherBlock.mixKeys(intArr)
                intCache = 0
                while (true) {
                    if (intCache >= 16) {
                        break
                    }
                    counterB = (counterA + 69) % 128
                    // Each round xors the left word with round key intCache, runs it through
                    // roundFunction, and combines the result by reflection. The new pair is
                    // (right, result).
                    block.left = block.left xor intArr[intCache]
                    val mixed: Int = CipherBlock.roundFunction(block.left)
                    val roundResult = try {
                        var method = ClassResolver.methodCache.get(2090314269)
                        if (method == null) {
                            val type = ClassResolver.resolve(46 - TextUtils.getCapsMode("", 0, 0),
                                1939 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (61820 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()) as Class<*>
                            method = type.getMethod(buildLookupName(0, 0, -1), Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            ClassResolver.methodCache.put(2090314269, method)
                        }
                        (method as Method).invoke(null, block, mixed, block, block) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block.left = block.right
                    block.right = roundResult
                    intCache++
                }
                // This swap undoes the last round's exchange, and keys 16 and 17 are then xored
                // into right and left.
                val previousLeft: Int = block.left
                block.left = block.right
                block.right = previousLeft
                block.right = block.right xor intArr[16]
                block.left = block.left xor intArr[17]
                val finalLeft: Int = block.left
                val finalRight: Int = block.right
                // ushr keeps the high half free of sign extension before narrowing to a char.
                shortArr[0] = (block.left ushr 16).toChar()
                shortArr[1] = block.left.toChar()
                shortArr[2] = (block.right ushr 16).toChar()
                shortArr[3] = block.right.toChar()
                // The keys are mixed again after each block, so consecutive blocks use different
                // key states.
                CipherBlock.mixKeys(intArr)
                // Block data sits at offset index*2, four chars per pair of input ints.
                sb[block.index * 2] = shortArr[0]
                sb[(block.index * 2) + 1] = shortArr[1]
                sb[(block.index * 2) + 2] = shortArr[2]
                sb[(block.index * 2) + 3] = shortArr[3]
                try {
                    var method = ClassResolver.methodCache.get(-354853043)
                    if (method == null) {
                        method = (ClassResolver.resolve(Color.green(0) + 61, 3288 - TextUtils.indexOf("", '0', 0, 0),
                            (TextUtils.indexOf("", "") + 43519).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(-354853043, method)
                    }
                    (method as Method).invoke(null, block, block)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                counterA = (counterB + 97) % 128
            }
            // The counters stay in 0..127 through the modulo and do not affect the returned
            // string.
            intCache = counterB + 9
            counterA = intCache % 128
            intCache %= 2
            return String(sb, 0, length)
        }
    }

    /**
     * The accessors return the stored parts unchanged.
     */
    fun first() = firstPart
    fun second() = secondPart
    fun third() = thirdPart
}
