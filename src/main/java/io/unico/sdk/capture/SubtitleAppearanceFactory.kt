/*
 * Creates SubtitleAppearance objects from a FrameAnalyzerListener resolved through ServiceLocator,
 * throwing NotImplementedError with a decoded suffix when none is registered. decode processes two
 * characters at a time through 16 rounds. Each round first rebuilds the right half from the left
 * half, then rebuilds the left half from the new right half, both through one reflectively loaded
 * four-int method. A running sum drops by 40503 each round. A third reflective call receives the
 * shared PairCipherState between blocks, resolved methods are cached in ClassTable.methodCache,
 * and the output is cut to the requested length.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.NotImplementedError
import kotlin.math.sign
import java.lang.reflect.Method

internal object SubtitleAppearanceFactory : () -> SubtitleAppearance {
    /**
     * 29 and 3 is 1, so the round method's name comes from decodeName(1, -1, 0).
     */
    private const val NAME_SEED = 29
    /**
     * Each mix key is xored with KEY_MASK and cut to a char, so only the low 16 bits of that xor
     * reach the round arithmetic.
     */
    private const val KEY_MASK = -0x33da4cd004ec6fbL
    /**
     * Mix keys are added into the shifted half inside the mix value; round keys are passed as the
     * fourth argument of the round method.
     */
    private const val LEFT_MIX_KEY = '\u1c32'
    private const val LEFT_ROUND_KEY = '\u012a'
    private const val RIGHT_MIX_KEY = '\u3991'
    private const val RIGHT_ROUND_KEY = '\u4583'
    private val nameBytes = byteArrayOf()

    override operator fun invoke(): SubtitleAppearance = createAppearance()

    fun createAppearance(): SubtitleAppearance {
        val frameView = ServiceLocator.resolve(FrameAnalyzerListener::class)
        return if (frameView != null) SubtitleAppearance(frameView as FrameAnalyzerListener)
        else throw NotImplementedError(
            "${FrameAnalyzerListener::class.simpleName}${decode("", ((Process.getThreadPriority(0) + 20) shr 6) + 28).intern()}"
        )
    }

    // Rethrows the cause of a failed reflective call when there is one.
    private inline fun <T> unwrapInvocation(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // This unwraps InvocationTargetException from Method.invoke so the underlying
            // exception propagates.
            throw e.cause ?: e
        }

    // Decodes an obfuscated message in two-character blocks over 16 rounds;
    // each round step runs through a method loaded by ClassTable.
    private fun decode(encrypted: String, length: Int): String {
        val input = encrypted.toCharArray()
        val state = PairCipherState()
        // The input must have an even length, because each step reads input[index] and input[index
        // + 1].
        val output = CharArray(input.size)
        state.index = 0
        val block = CharArray(2)
        while (state.index < input.size) {
            block[0] = input[state.index]
            block[1] = input[state.index + 1]
            // sum starts at 58224 in every block and falls by 40503 per round, giving 58224,
            // 17721, -22782 and so on; it is not cut to 16 bits here.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                // With k being the low 16 bits of LEFT_MIX_KEY xor KEY_MASK, leftMix is (left +
                // sum) xor ((left shl 4) + k); for left = 1 in the first round that is 58225 xor
                // (16 + k).
                val leftMix = (left.code + sum) xor
                    ((left.code shl 4) + (LEFT_MIX_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val newRight = unwrapInvocation {
                    // Cache key 622510083 is shared by both half-updates, so whichever runs first
                    // stores the method.
                    var method = ClassTable.methodCache.get(622510083)
                    if (method == null) {
                        val owner = ClassTable.loadClass(
                            44 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            518 - Process.getElapsedCpuTime().sign,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        val seed = NAME_SEED and 3
                        method = owner.getMethod(
                            decodeName(seed, -seed, -seed + 1),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ClassTable.methodCache.put(622510083, method)
                    }
                    (method as Method).invoke(null, right.code, leftMix, leftShift, LEFT_ROUND_KEY.code) as Char
                }
                block[1] = newRight
                // The left update uses the right half just written, so the two updates must stay
                // in this order within a round.
                val oldLeft = block[0]
                val rightMix = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (RIGHT_MIX_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                block[0] = unwrapInvocation {
                    var method = ClassTable.methodCache.get(622510083)
                    if (method == null) {
                        val owner = ClassTable.loadClass(
                            View.combineMeasuredStates(0, 0) + 44,
                            TextUtils.indexOf("", "", 0, 0) + 517,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                        ) as Class<*>
                        val seed = NAME_SEED and 3
                        method = owner.getMethod(
                            decodeName(seed, -seed, -seed + 1),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ClassTable.methodCache.put(622510083, method)
                    }
                    (method as Method).invoke(null, oldLeft.code, rightMix, rightShift, RIGHT_ROUND_KEY.code) as Char
                }
                // The sum changes only after both halves are updated, so each round's pair of
                // updates sees the same sum.
                sum -= 40503
            }
            // The block is copied out only after all 16 rounds.
            output[state.index] = block[0]
            output[state.index + 1] = block[1]
            unwrapInvocation {
                // The loop never advances state.index itself; it ends only if this call, which
                // receives state, moves it.
                var method = ClassTable.methodCache.get(1070087820)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ClassTable.loadClass(
                        Color.alpha(0) + 28,
                        2852 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1),
                        (25905 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, -1, 0), Any::class.java, Any::class.java)
                    ClassTable.methodCache.put(1070087820, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
        // Only the first length characters are kept; length 0 gives an empty string.
        return String(output, 0, length)
    }

    /**
     * Builds an ISO-8859-1 string of count * 3 + 1 bytes. It starts at 100 - start and adds
     * nameBytes[position] for each later byte, with position incremented before each read so the
     * first read is at offset + 5. For count 0 it is one byte and nameBytes is not read.
     */
    private fun decodeName(start: Int, offset: Int, count: Int): String {
        var value = 100 - start
        val size = count * 3 + 1
        var position = offset + 4
        val out = ByteArray(size)
        var i = 0
        while (true) {
            val next = i + 1
            out[i] = value.toByte()
            if (next == size) {
                return String(out, Charsets.ISO_8859_1)
            }
            position++
            value += nameBytes[position]
            i = next
        }
    }
}
