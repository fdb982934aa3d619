// SuspendLambda and its members are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.sdk.capture

import android.media.AudioTrack
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Runs as a two-argument suspend lambda on a CoroutineScope: it switches to the dispatcher taken
 * from the owner and runs a SelfieDecryptStepLambda there, then resumes itself when that block
 * finishes. A call goes invoke → start → create → invokeSuspend, so each run gets a fresh instance
 * tied to the caller's continuation. invokeSuspend is a state machine keyed on label: state 0
 * starts withContext, and state 1 rethrows any failure and completes with Unit. The companion's
 * counters and decoding helpers are static, so every instance shares them, and reflected methods
 * are cached in ReflectCache across calls.
 */
internal class IAcessoBioSelfieCoroutine(
    private val owner: IAcessoBioSelfie,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume state. It is 0 before the context switch and 1 after it, and invokeSuspend reads it
     * to pick its branch.
     */
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val n = invokeParity + 11
        invokeCounter = n % 128
        val suspended = COROUTINE_SUSPENDED
        val state = label
        if (state != 0) {
            // Any label other than 0 or 1 ends the state machine with an IllegalStateException
            // whose message decodeString builds.
            if (state != 1) {
                val offset = 1 - Gravity.getAbsoluteGravity(0, 0)
                val out = arrayOfNulls<Any>(1)
                decodeString("", offset, out)
                val message = (out[0] as String).intern()
                throw IllegalStateException(message)
            }
            // State 1 is reached when withContext resumes this continuation later; getOrThrow
            // rethrows its failure, otherwise execution falls through to return Unit.
            result.getOrThrow()
        } else {
            // On first entry the result is the Result.success(Unit) passed by start, so this only
            // rethrows if the lambda was started with a failure.
            result.getOrThrow()
            val context = IAcessoBioSelfie.getDispatcher(owner) as CoroutineContext
            // The null completion means this instance only serves as the block; withContext calls
            // its invoke with its own continuation, which goes through create and builds the
            // instance that actually runs.
            val block = SelfieDecryptStepLambda(owner, null) as suspend CoroutineScope.() -> Unit
            // Set before starting so that, if withContext suspends, the later resume enters the
            // state-1 branch rather than starting the switch again.
            label = 1
            // Runs withContext with this lambda as the continuation to resume.
            val switchContext: suspend () -> Unit = { withContext(context, block) }
            // The call returns COROUTINE_SUSPENDED when withContext suspends; this frame then
            // returns it and waits to be resumed. Any other return means the block finished
            // synchronously and control falls to return Unit.
            if (switchContext.startCoroutineUninterceptedOrReturn(this) == suspended) {
                val m = invokeCounter + 99
                invokeParity = m % 128
                if (m % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return suspended
            }
        }
        return Unit
    }

    /**
     * Entry point used by coroutine builders, with p1 the scope and p2 the caller's continuation;
     * both casts fail with ClassCastException on other types.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val n = invokeParity + 31
        invokeCounter = n % 128
        val parity = n % 2
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<Unit>
        if (parity != 0) {
            start(scope, continuation)
            throw NullPointerException()
        }
        val value = start(scope, continuation)
        val m = invokeCounter + 33
        invokeParity = m % 128
        if (m % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Builds a new instance through create, so label state is never shared between runs, and runs
     * its first step synchronously by resuming it with Result.success(Unit).
     */
    private fun start(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val n = invokeCounter + 77
        invokeParity = n % 128
        val parity = n % 2
        val lambda = create(scope, continuation) as IAcessoBioSelfieCoroutine
        val unit = Unit
        if (parity == 0) {
            lambda.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        val value = lambda.invokeSuspend(Result.success(unit))
        val m = invokeParity + 15
        invokeCounter = m % 128
        return value
    }

    /**
     * The value argument is ignored; the copy keeps the same owner and uses completion as the
     * continuation it resumes when done.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy: Continuation<Unit> = IAcessoBioSelfieCoroutine(owner, completion as Continuation<Any?>)
        val n = invokeCounter + 73
        invokeParity = n % 128
        return copy
    }

    companion object {
        /**
         * Byte source read by decodeName. initNameTable sets it, and it stays non-null from then
         * on.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var invokeCounter = 0
        private var invokeParity = 1
        /**
         * Key passed, XORed with a constant, to KeyedStringCursor.prepare, and passed unchanged to
         * each per-character reflective call.
         */
        private var stringKey = -3717089603254425048L

        /**
         * Runs initNameTable on class load, so nameBytes and nameSeed are set before any decode.
         */
        init {
            initNameTable()
        }

        @JvmStatic
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 236
        }

        /**
         * Builds a string from chars: prepare yields a char array, each char from index 4 onward
         * is replaced by a reflectively invoked method, and the result is everything after the
         * first four chars.
         */
        private fun decodeString(chars: String?, offset: Int, out: Array<Any?>) {
            val input: CharArray?
            if (chars != null) {
                input = chars.toCharArray()
                val n = decodeCounterA + 91
                decodeCounterB = n % 128
            } else {
                input = null
            }
            val cursor = KeyedStringCursor()
            val decoded = KeyedStringCursor.prepare(stringKey xor 0xc6df1a4dd63d7407UL.toLong(), input, offset)
            // The first four chars act as a repeating mask read through index % 4. For example,
            // index 6 is mixed with decoded[2].
            cursor.index = 4
            while (cursor.index < decoded.size) {
                val n = decodeCounterB + 119
                decodeCounterA = n % 128
                cursor.offset = cursor.index - 4
                val target = cursor.index
                val mixed = (decoded[cursor.index].code xor decoded[cursor.index % 4].code).toLong()
                val position = cursor.offset.toLong()
                val key = stringKey
                val next = try {
                    // The Method is looked up once per integer id and cached. The class comes from
                    // ReflectCache.loadClass using values computed from framework calls, and the
                    // name comes from decodeName.
                    var method: Any? = ReflectCache.methods.get(-1754741379)
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val type = ReflectCache.loadClass((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                            + 43, ExpandableListView.getPackedPositionType(0L) + 720,
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()) as Class<*>
                        val seed = 0.toByte()
                        val seedBelow = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With seed 0, decodeName sizes its buffer to one byte and returns after
                        // the first write, so nameBytes is not read.
                        decodeName(seed.toInt(), seedBelow.toShort(), (seedBelow + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        ReflectCache.methods.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, mixed, position, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception, usually in
                    // InvocationTargetException; the cause is rethrown so callers see the original
                    // exception.
                    throw e.cause ?: e
                }
                decoded[target] = next
                try {
                    var method: Any? = ReflectCache.methods.get(1104599672)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectCache.loadClass(29 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            2277 - View.MeasureSpec.getMode(0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()) as Class<*>
                        val seed = 0.toByte()
                        val seedBelow = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), seedBelow.toShort(), (-seedBelow).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methods.put(1104599672, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val m = decodeCounterA + 51
                decodeCounterB = m % 128
            }
            // Skips the four mask chars, so prepare must return at least four chars for the String
            // constructor to accept the range.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /**
         * Fills a buffer of 1 - 4*seed bytes. The first byte is base*4 + 102, and each next byte
         * subtracts the following nameBytes entry. The loop stops once the write index equals
         * last.
         */
        private fun decodeName(seed: Int, start: Short, base: Int, out: Array<Any?>) {
            var index = start + 4
            var value = base * 4 + 102
            val source = nameBytes
            val scaled = seed * 4
            val buffer = ByteArray(1 - scaled)
            val last = 0 - scaled
            val written0: Int
            if (source == null) {
                // Without a source, the start value shifts by -last. That shift is 0 when seed is
                // 0.
                value += -last
                written0 = 0
            } else {
                written0 = 0
            }
            var written = written0
            while (true) {
                buffer[written] = value.toByte()
                val next = written + 1
                if (written == last) {
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -source!![index]
                written = next
            }
        }
    }
}
