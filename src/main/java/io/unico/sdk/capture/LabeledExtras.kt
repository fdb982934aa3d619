/*
 * Holds a name and a map of extras as a value type, with equality, hashing and text built from
 * both. Every method also advances two shared counters, stateA and stateB, kept below 128 by
 * modulo. toString gets its fixed text pieces from decrypt, which transforms chars in pairs over
 * 16 rounds. decrypt calls helper methods looked up by reflection and cached in
 * ReflectionCache.methodCache. decodeName supplies the names of those helper methods.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both properties are fixed at construction, so equals and hashCode give stable results for one
 * instance.
 */
class LabeledExtras(
    private val name: String,
    private val values: Map<Any, Any>
) {
    fun getLabel(): String {
        val ignored = 2 % 2
        // The counter step is shared across instances through the companion; with the initial
        // stateB of 1, step is 66 and stateA becomes 66.
        val step = stateB + 65
        stateA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return name
    }

    fun getExtras(): Map<Any, Any> {
        val ignored = 2 % 2
        // Reads stateA and writes stateB twice; starting from stateA 0, stateB becomes 47 and then
        // 69 before values is returned.
        var counter = stateA
        val step = counter + 47
        stateB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val result = values
        counter += 69
        stateB = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Same instance returns true at once; any other type or a different name returns false. Equal
     * names and equal maps reach true.
     */
    override fun equals(other: Any?): Boolean {
        val ignored = 2 % 2
        val step = stateB + 107
        var counter = step % 128
        stateA = counter
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        if (this === other) return true
        if (other !is LabeledExtras) {
            counter += 75
            stateB = counter % 128
            val ignoredParity = counter % 2
            return false
        }

        // Names are compared before the map, so unequal names skip the map comparison.
        if (name != other.name) return false
        if (values != other.values) {
            val next = stateB + 125
            stateA = next % 128
            return next % 2 != 0
        }

        val next = stateB + 117
        stateA = next % 128
        val ignoredParity = next % 2
        return true
    }

    override fun hashCode(): Int {
        val ignored = 2 % 2
        val step = stateA + 101
        stateB = step % 128
        val ignoredParity = step % 2
        // Combines the same two fields that equals compares, so instances equal by name and values
        // hash alike. For example, name hash 2 and values hash 5 give 2 * 31 + 5 = 67.
        val result = name.hashCode() * 31 + values.hashCode()
        val next = stateA + 47
        stateB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun toString(): String {
        val ignored = 2 % 2
        // The prefix length comes from a platform call added to 11, and decrypt keeps only that
        // many chars.
        val prefixLength = KeyEvent.normalizeMetaState(0) + 11
        val prefixOut = arrayOfNulls<Any>(1)
        decrypt("", prefixLength, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val label = name
        // The separator length is 8 minus a measure spec value computed at runtime.
        val separatorLength = 8 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val separatorOut = arrayOfNulls<Any>(1)
        decrypt("", separatorLength, separatorOut)
        // The result is the prefix, the name, the separator, then the map's own string form, in
        // that order.
        val text = prefix + label + (separatorOut[0] as String).intern() + values + ""
        val step = stateA + 55
        stateB = step % 128
        if (step % 2 == 0) {
            val crash = 15 / 0
        }
        return text
    }

    companion object {
        /**
         * decodeName reads this table when it builds a name longer than one byte.
         */
        private var decodeTable: ByteArray? = byteArrayOf()
        private var decodeSeed = 252

        private var decodeStateA = 0
        private var decodeStateB = 1
        /**
         * stateA and stateB are shared by all instances and are never thread-confined; each write
         * stores a value modulo 128.
         */
        private var stateA = 0
        private var stateB = 1

        /**
         * These four chars feed the two half-rounds in decrypt: the mix keys enter the shifted
         * term and the round keys go to the reflective helper.
         */
        private var secondRoundKey = '\u39d4'
        private var secondMixKey = '\ue0b2'
        private var firstMixKey = '\ubdf9'
        private var firstRoundKey = '\ue608'

        /**
         * Decodes [input] pair by pair in 16 rounds, using reflectively resolved helpers,
         * and stores the first [length] chars of the result in out[0].
         */
        private fun decrypt(input: String?, length: Int, out: Array<Any?>) {
            val ignored = 2 % 2
            val source: Any?
            if (input != null) {
                val step = decodeStateB + 1
                decodeStateA = step % 128
                val ignoredParity = step % 2
                // A null input stays null and then fails the CharArray cast below.
                source = input.toCharArray()
            } else {
                source = input
            }
            val chars = source as CharArray
            val state = CipherState()
            val decoded = CharArray(chars.size)
            // CipherState.position is the shared cursor; the reflective advance call moves it
            // forward after each pair is written.
            state.position = 0
            val pair = CharArray(2)
            while (state.position < chars.size) {
                pair[0] = chars[state.position]
                pair[1] = chars[state.position + 1]
                val step = decodeStateB + 61
                decodeStateA = step % 128
                val ignoredParity = step % 2
                // sum starts at 58224 and drops by 40503 after each round, so round two uses
                // 17721. Int arithmetic lets it go negative in later rounds.
                var sum = 58224
                var round = 0
                try {
                    while (round < 16) {
                        val right = pair[1]
                        val left = pair[0]
                        val mixedLeft = (left.code + sum) xor ((left.code shl 4) +
                                (firstMixKey.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                        val shiftedLeft = left.code ushr 5
                        val roundKey = firstRoundKey
                        val firstArgs = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, roundKey.code)
                        // The method is resolved once and cached under this integer key; later
                        // pairs and calls reuse it.
                        var firstMethod = ReflectionCache.methodCache.get(622510083)
                        if (firstMethod == null) {
                            // The class-lookup arguments are computed from platform calls at
                            // runtime rather than written as literals.
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ReflectionCache.loadClass(
                                45 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                517 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                View.combineMeasuredStates(0, 0).toChar()
                            ) as Class<*>
                            val low: Byte = 0
                            val high = (low + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(low.toShort(), high, (high - 1).toByte(), nameOut)
                            firstMethod = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(622510083, firstMethod)
                        }
                        // The helper's Char result replaces the right half before the left half is
                        // updated, so the second half-round sees the new right value.
                        val newRight = (firstMethod as Method).invoke(null, *firstArgs) as Char
                        pair[1] = newRight
                        val currentLeft = pair[0]
                        val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) +
                                (secondMixKey.code.toLong() xor 0xfcc25b32ffb13905UL.toLong()).toInt().toChar().code)
                        val shiftedRight = newRight.code ushr 5
                        val secondKey = secondRoundKey
                        val secondArgs = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, secondKey.code)
                        // Uses the same cache key as the first lookup, so once either branch
                        // stores a method, both half-rounds call it.
                        var secondMethod = ReflectionCache.methodCache.get(622510083)
                        if (secondMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 44,
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 517,
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            ) as Class<*>
                            val low: Byte = 0
                            val high = (low + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(low.toShort(), high, (high - 1).toByte(), nameOut)
                            secondMethod = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(622510083, secondMethod)
                        }
                        pair[0] = (secondMethod as Method).invoke(null, *secondArgs) as Char
                        sum -= 40503
                        round++
                    }
                    // Only the pair after all 16 rounds is stored, at the same indexes it was read
                    // from.
                    decoded[state.position] = pair[0]
                    decoded[state.position + 1] = pair[1]
                    // The state object is passed as both arguments to the advance helper, which
                    // updates position in place.
                    val advanceArgs = arrayOf<Any?>(state, state)
                    var advanceMethod = ReflectionCache.methodCache.get(1070087820)
                    if (advanceMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            28 - View.resolveSizeAndState(0, 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2852,
                            (25904 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val low: Byte = 0
                        val same = low
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(low.toShort(), same, same, nameOut)
                        advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1070087820, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, *advanceArgs)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Only the first length chars of the decoded buffer become the result.
            out[0] = String(decoded, 0, length)
        }

        /** Builds a method name from [decodeTable] and stores it in out[0]. */
        private fun decodeName(seed: Short, offset: Byte, start: Byte, out: Array<Any?>) {
            // index starts at start * 2 + 4 and moves one table byte per output byte after the
            // first.
            var index = start * 2 + 4
            val table = decodeTable
            val scaled = seed * 4
            var value = 100 - offset
            // The buffer holds 1 - 4 * seed bytes, and last is its final index. With seed 0, it
            // holds one byte and the loop returns before reading the table.
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            val position0: Int
            // When the table is null, value also absorbs the starting index, and index moves past
            // it.
            if (table == null) {
                val previous = index
                index++
                value += previous
                position0 = 0
            } else {
                position0 = 0
            }
            var position = position0
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // Bytes are read as ISO-8859-1, so each byte maps to exactly one char.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is added to the running value, so each output byte is the
                // previous byte plus one table entry, truncated to a byte.
                val next = table!![index]
                position++
                index++
                value = next + value
            }
        }
    }
}
