/*
 * Holds a nullable CaptureParameter together with an enabled flag and gives the pair value-style
 * equality, hashing and text. Every instance shares the companion's static counters and tables,
 * and its accessors and overrides rewrite those counters as a side effect. toString gets its fixed
 * text pieces from decryptString. decryptString runs pairs of ints through a 16-round block
 * routine whose keys and round step come from methods resolved by reflection and cached in
 * ClassResolver.methodCache. buildLookupName builds those method names from the running sum of
 * encodedBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * The constructor values are never reassigned, so getParameter, equals and toString always read
 * the values the instance was built with.
 */
class CaptureParameterState(
    private val parameter: CaptureParameter?,
    private val enabled: Boolean,
) {
    /**
     * getParameter, equals, hashCode and toString read and rewrite these counters through the
     * shared companion, and the two tables feed decryptString and buildLookupName.
     */
    companion object {
        private val encodedBytes: ByteArray? = byteArrayOf()
        private var keyTable: IntArray? = intArrayOf()
        private var mutationCounter: Int = 96
        private var mutationIndex: Int = 0
        private var mutationStep: Int = 1
        private var toggleX: Int = 0
        private var toggleY: Int = 1

        // Decodes [words] block by block with the key table, each entry first passed through a reflectively resolved method
        private fun decryptString(words: IntArray, charCount: Int, out: Array<Any?>) {
            val guard = 2 % 2
            val state = CipherState()
            val chunk = CharArray(4)
            val output = CharArray(words.size * 2)
            // The first pass maps each keyTable entry through the single-int method cached under
            // 317792223. That method is resolved and stored only on a cache miss, and a null
            // keyTable falls back to itself.
            val firstKeys = keyTable?.let { source ->
                val result = IntArray(source.size)
                for (k in result.indices) {
                    val entry = source[k]
                    result[k] = try {
                        var method = ClassResolver.methodCache[317792223]
                        if (method == null) {
                            val floatValue = TypedValue.complexToFloat(0)
                            val resolvedClass = ClassResolver.resolveClass(
                                (if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1) + 52,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2123,
                                (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar()
                            ) as Class<*>
                            val seed = (encodedBytes!![0] - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(seed.toInt(), seed, seed.toShort(), nameOut)
                            method = resolvedClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        // Unwrapping the cause means callers see the exception thrown inside the
                        // invoked method and not the reflection wrapper.
                        throw e.cause ?: e
                    }
                }
                result
            } ?: keyTable

            // The key count comes from the first pass, but the values copied into keys at the copy
            // step come from the second pass.
            val keyCount = firstKeys!!.size
            val keys = IntArray(keyCount)
            // The second pass applies the same cached mapping while also rewriting mutationIndex,
            // and both parity branches build an array of the same size.
            val secondKeys = keyTable?.let { source ->
                val counterValue = mutationStep + 119
                mutationIndex = counterValue % 128
                val sourceCount: Int
                val result: IntArray
                if (counterValue % 2 != 0) {
                    sourceCount = source.size
                    result = IntArray(sourceCount)
                } else {
                    sourceCount = source.size
                    result = IntArray(sourceCount)
                }
                for (k in 0 until sourceCount) {
                    val loopCounter = mutationStep + 19
                    mutationIndex = loopCounter % 128
                    val entry = source[k]
                    result[k] = try {
                        var method = ClassResolver.methodCache[317792223]
                        if (method == null) {
                            val resolvedClass = ClassResolver.resolveClass(
                                TextUtils.indexOf("", '0', 0) + 53,
                                2123 - TextUtils.indexOf("", "", 0),
                                Color.blue(0).toChar()
                            ) as Class<*>
                            val seed = (encodedBytes!![0] - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(seed.toInt(), seed, seed.toShort(), nameOut)
                            method = resolvedClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result
            } ?: keyTable

            System.arraycopy(secondKeys!!, 0, keys, 0, keyCount)
            state.index = 0

            // Each block consumes words[index] and words[index + 1], so words needs an even
            // length. The index only moves through the reflective call at the end of the loop
            // body.
            while (state.index < words.size) {
                // Each int is split into high and low 16-bit chars and rebuilt below. For example,
                // 0x12345678 gives the chars 0x1234 and 0x5678, and left becomes 0x12345678 again.
                chunk[0] = (words[state.index] shr 16).toChar()
                chunk[1] = words[state.index].toChar()
                chunk[2] = (words[state.index + 1] shr 16).toChar()
                chunk[3] = words[state.index + 1].toChar()

                state.left = (chunk[0].code shl 16) + chunk[1].code
                state.right = (chunk[2].code shl 16) + chunk[3].code

                // toggleKeyOrder is called once before and once after every block, so each block
                // starts from the key order the previous block left.
                CipherState.toggleKeyOrder(keys)

                // Each of the 16 rounds uses keys[0] to keys[15] once, and keys[16] and keys[17]
                // are used after the loop, so the table needs at least 18 entries. Each round runs
                // left through roundFunction and the reflective step, then shifts the halves:
                // right moves to left, and the step result becomes right.
                repeat(16) {
                    state.left = state.left xor keys[it]
                    val mixed = CipherState.roundFunction(state.left)
                    val roundResult = try {
                        var method = ClassResolver.methodCache[2090314269]
                        if (method == null) {
                            val resolvedClass = ClassResolver.resolveClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 46,
                                1939 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                (61820 - KeyEvent.normalizeMetaState(0)).toChar()
                            ) as Class<*>
                            val seed = encodedBytes!![0]
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName((seed - 1).toByte().toInt(), seed, (seed - 1).toByte().toShort(), nameOut)
                            method = resolvedClass.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ClassResolver.methodCache[2090314269] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = roundResult
                }

                val mixedLeft = state.left
                val mixedRight = state.right
                // Swapping the halves cancels the exchange made by the last round before the two
                // final key whitenings.
                state.left = state.right.also { state.right = state.left }

                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]

                // The unsigned shift keeps the sign bit from spreading into the high char.
                chunk[0] = (state.left ushr 16).toChar()
                chunk[1] = state.left.toChar()
                chunk[2] = (state.right ushr 16).toChar()
                chunk[3] = state.right.toChar()

                CipherState.toggleKeyOrder(keys)

                // A block at index i fills chars 2i through 2i+3. The words.size * 2 output array
                // is filled exactly when the index moves by two per block.
                output[state.index * 2] = chunk[0]
                output[state.index * 2 + 1] = chunk[1]
                output[state.index * 2 + 2] = chunk[2]
                output[state.index * 2 + 3] = chunk[3]

                // Advances the block position held in the state
                try {
                    var method = ClassResolver.methodCache[-354853043]
                    if (method == null) {
                        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val friction = ViewConfiguration.getScrollFriction()
                        method = (ClassResolver.resolveClass(
                            62 - actionTimeout.compareTo(0L),
                            3290 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                            (43519 - KeyEvent.getDeadChar(0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache[-354853043] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first charCount chars become the string, so charCount must not exceed twice
            // the word count.
            out[0] = String(output, 0, charCount)
        }

        // Rebuilds a method name from the running sum of the encoded bytes
        private fun buildLookupName(startIndex: Int, xorKey: Byte, seedDelta: Short, out: Array<Any?>) {
            // The first byte of the name is xorKey * 3 + 115, and each later byte adds the next
            // encodedBytes entry to the running total.
            val start = xorKey * 3 + 46 + 69
            // This gives the name length. For example, a seedDelta of -2 yields 1 + 4 = 5 bytes.
            val start2 = 1 - seedDelta * 2
            val bytes = encodedBytes
            // charsRead is incremented before each read, so the first added entry is at 4 -
            // startIndex * 3.
            var charsRead = 3 - startIndex * 3
            val accumulator = ByteArray(start2)
            var writeIndex = 0
            var current = start

            if (bytes == null) {
                current = charsRead + start2
            }

            while (true) {
                val nextIndex = writeIndex + 1
                // toByte keeps only the low 8 bits of the running total, so sums wrap around
                // modulo 256.
                accumulator[writeIndex] = current.toByte()
                charsRead++
                if (nextIndex == start2) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has as many chars
                    // as accumulator has bytes.
                    out[0] = String(accumulator, Charsets.ISO_8859_1)
                    return
                }
                current += bytes!![charsRead]
                writeIndex = nextIndex
            }
        }
    }

    /**
     * The value returned is always the constructor's parameter, and the counter writes around it
     * do not change it.
     */
    fun getParameter(): CaptureParameter? {
        val guard = 2 % 2
        val step = toggleY
        val first = step + 21
        toggleX = first % 128
        val result = parameter
        val second = step + 59
        toggleX = second % 128
        return result
    }

    /**
     * Instances match only when both the parameter (compared with its own equals) and the enabled
     * flag match.
     */
    override fun equals(other: Any?): Boolean {
        val guard = 2 % 2
        if (this === other) return true
        if (other !is CaptureParameterState) return false
        if (parameter != other.parameter) {
            val stepped = toggleY + 107
            toggleX = stepped % 128
            val branchValue = toggleX + 79
            toggleY = branchValue % 128
            return false
        }
        return enabled == other.enabled
    }

    /**
     * A non-null parameter contributes its own hashCode. A null one contributes 0 or 1 by the
     * parity of toggleY + 21; for example, toggleY = 1 gives 22, which is even, so 0. An enabled
     * flag adds 0 or 1 by the parity of toggleX + 27, and a disabled flag adds 0. The sum is base
     * * 31 + flag.
     */
    override fun hashCode(): Int {
        val guard = 2 % 2
        val base = if (parameter == null) {
            val stepped = toggleY + 21
            toggleX = stepped % 128
            if (stepped % 2 != 0) 1 else 0
        } else {
            parameter.hashCode()
        }
        val boolValue = if (enabled) {
            val stepped = toggleX + 27
            toggleY = stepped % 128
            if (stepped % 2 == 0) 0 else 1
        } else {
            0
        }
        return base * 31 + boolValue
    }

    /**
     * The result joins a decoded prefix, the parameter's text, a decoded separator, the enabled
     * flag and a closing parenthesis, in that order.
     */
    override fun toString(): String {
        val ignored = 0
        val descriptor1 = ""
        val charLookupIndex = ignored + 23 - KeyEvent.keyCodeFromString(descriptor1)
        val lookupName = arrayOfNulls<Any>(1)
        decryptString(IntArray(ignored), charLookupIndex, lookupName)
        val part1 = (lookupName[0] as String).intern()

        val part2 = parameter.toString()
        val part3 = View.MeasureSpec.makeMeasureSpec(0, 0)
        val suffixLookupName = arrayOfNulls<Any>(1)
        decryptString(IntArray(ignored), 12 - part3, suffixLookupName)
        val part4 = (suffixLookupName[0] as String).intern()

        val result = part1 + part2 + part4 + enabled + ")"
        val stepped = toggleX + 43
        toggleY = stepped % 128
        return result
    }
}
