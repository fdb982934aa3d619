/*
 * Runs a coroutine body that gets the activity from CaptureController.getActivity(owner) and calls
 * showTryAgainScreen with a CaptureTryAgainAction bound to the same owner, then finishes in one
 * step with Unit. It is started through the same chain as its caller: invoke calls execute, which
 * builds an instance with create and runs invokeSuspend. Any label other than 0 builds a message
 * with decodeString and throws IllegalStateException. decodeString transforms a char buffer in
 * place through two reflected helpers, which are cached in ReflectionCache.methods, and drops its
 * first four chars.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.sdk.capture

import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
internal class CaptureTryAgainLambda(
    private val owner: CaptureController,
    continuation: Continuation<in CaptureTryAgainLambda>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), (Any?, Any?) -> Any? {
    /**
     * Never changed in this class, so every instance created by create takes the screen-showing
     * path.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val step = branchSeed + 39
        branchState = step % 128
        if (label == 0) {
            result.throwOnFailure()
            val activity = CaptureController.getActivity(owner)
            // The action is passed as a plain () -> Unit, so the screen receives it without
            // knowing its concrete type.
            activity.showTryAgainScreen(CaptureTryAgainAction(owner) as () -> Unit)
            val next = branchState + 23
            branchSeed = next % 128
            return Unit
        }
        val seed = TextUtils.getCapsMode("", 0, 0) + 1
        val out = arrayOfNulls<Any>(1)
        decodeString("", seed, out)
        // The decoded message is interned before it becomes the exception text.
        throw IllegalStateException((out[0] as String).intern())
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = branchSeed + 87
        branchState = step % 128
        // p2 must be a Continuation or the cast throws ClassCastException.
        val scope = p1 as CoroutineScope?
        val continuation = p2 as Continuation<in Unit>
        if (step % 2 == 0) {
            execute(scope, continuation)
            throw NullPointerException()
        }
        return execute(scope, continuation)
    }

    private fun execute(scope: CoroutineScope?, continuation: Continuation<in Unit>): Any? {
        val step = branchSeed + 117
        branchState = step % 128
        // There is no suspension point, so this returns Unit once the screen call returns.
        val value = (create(scope, continuation) as CaptureTryAgainLambda).invokeSuspend(Result.success(Unit))
        val next = branchSeed + 101
        branchState = next % 128
        return value
    }

    /**
     * Only owner and the completion carry over; the scope passed as value is dropped.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = CaptureTryAgainLambda(
            owner,
            completion as Continuation<in CaptureTryAgainLambda>
        ) as Continuation<Unit>
        val step = branchSeed + 39
        branchState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return continuation
    }

    /**
     * Static state shared by every instance and call.
     */
    companion object {
        // Table from which reflected method names are decoded
        private var nameTable: ByteArray? = byteArrayOf()
        private var nameSeed = 84

        // Counters that only steer the inserted branch checks
        private var decoderCounter = 0
        private var decoderStep = 1
        private var branchSeed = 0
        private var branchState = 1

        private var keyLong = 3551262225006245284L

        // Decodes an obfuscated string; the helpers it needs are looked up by reflection and cached
        private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
            val step = decoderStep + 35
            var counter = step % 128
            decoderCounter = counter
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // A null encoded string leaves chars null, and what prepare does with it is decided
            // there.
            val chars: CharArray?
            if (encoded != null) {
                counter += 17
                decoderStep = counter % 128
                chars = encoded.toCharArray()
                val next = decoderCounter + 99
                decoderStep = next % 128
            } else {
                chars = null
            }
            val state = CharCipherState()
            // prepare builds the working buffer from the chars, the seed and the masked key; its
            // first four chars act as the key block.
            val buffer = CharCipherState.prepare(keyLong xor 0xc6df1a4dd63d7407uL.toLong(), chars, seed)
            // The loop starts at 4, so the first four chars are only read as key and are never
            // rewritten.
            state.index = 4
            while (state.index < buffer.size) {
                val loopStep = decoderStep + 53
                decoderCounter = loopStep % 128
                // offset is the index relative to the end of the key block, so 4 maps to 0.
                state.offset = state.index - 4
                val position = state.index
                // Each char is XORed with the key char at index mod 4 before the helper transforms
                // it.
                val mixed = (buffer[state.index].code xor buffer[state.index % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = keyLong
                buffer[position] = try {
                    var method = ReflectionCache.methods.get(-1754741379)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 44,
                            720 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // This helper receives the state twice; the loop body never advances state.index
                // itself, so the loop ends only through changes this call makes to state.
                try {
                    var method = ReflectionCache.methods.get(1104599672)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            28 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2277,
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1104599672, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four key chars, so a buffer shorter than four chars makes this constructor
            // throw.
            val decoded = String(buffer, 4, buffer.size - 4)
            val last = decoderStep + 37
            decoderCounter = last % 128
            if (last % 2 != 0) {
                throw NullPointerException()
            }
            // Returned through out[0], as the caller expects.
            out[0] = decoded
        }

        /**
         * Builds count*2+1 bytes as a running difference. The first byte is start*4+102, and each
         * later byte subtracts the next nameTable byte, read from index 4-offset*3 onward. For
         * example, count 1 gives three bytes: the first value, that value minus table[index], and
         * that result minus table[index+1].
         */
        private fun decodeName(count: Byte, start: Byte, offset: Byte, out: Array<Any?>) {
            var index = 4 - offset * 3
            val length = count * 2 + 1
            var value = start * 4 + 102
            val table = nameTable
            val bytes = ByteArray(length)
            // Without a table, the first byte becomes length minus the start index, and any longer
            // result throws NullPointerException at table!!.
            if (table == null) {
                value = length + -index
                index++
            }
            var position = 0
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                // A single-byte result (count 0) returns before the table is read.
                if (next == length) {
                    // each byte becomes the char of its unsigned value
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![index]
                index++
                position = next
            }
        }
    }
}
