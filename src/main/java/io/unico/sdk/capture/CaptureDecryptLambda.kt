/*
 * Runs a coroutine that switches to the dispatcher returned by
 * CaptureController.getDispatcher(owner) and there runs a CaptureTryAgainLambda bound to the same
 * owner. Control enters through invoke, which calls execute; execute builds a fresh instance with
 * create and drives its first step through invokeSuspend. invokeSuspend is a two-state machine
 * keyed on label: 0 starts withContext, and 1 resumes after a suspension. Any other label builds a
 * message with decodeString and throws. The companion's counters and keys are shared by every
 * instance, and the reflected helpers decodeString needs are cached in ReflectionCache.methods
 * under fixed integer keys, so each is looked up once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
internal class CaptureDecryptLambda(
    private val owner: CaptureController,
    continuation: Continuation<in CaptureDecryptLambda>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), (Any?, Any?) -> Any? {
    /**
     * State of the machine: 0 before the first step and 1 once withContext has been entered; no
     * other value is assigned in this class.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val currentLabel = label
        if (currentLabel != 0) {
            if (currentLabel != 1) {
                // The message for an unexpected label is built at runtime from a clock-derived
                // shift and a key mask taken from the key-repeat timeout.
                val shift = SystemClock.uptimeMillis().compareTo(0L) - 669690982
                val keyMask = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeString(shift, "", "", "", keyMask, out)
                throw IllegalStateException((out[0] as String).intern())
            }
            // Resumption after withContext finished: a failure from the inner block is rethrown
            // here, and a success falls through to return Unit.
            result.throwOnFailure()
        } else {
            result.throwOnFailure()
            val context = CaptureController.getDispatcher(owner) as CoroutineContext
            // Created with a null completion; withContext derives the instance it actually runs
            // through create.
            val function = CaptureTryAgainLambda(owner, null)
            // Set before the call, so that when withContext suspends and later resumes this
            // continuation, invokeSuspend takes the resume path instead of starting a second
            // switch.
            label = 1
            // withContext is entered directly with this lambda as its continuation
            val switchContext: suspend (CoroutineContext, suspend CoroutineScope.() -> Unit) -> Unit = ::withContext
            // A result of COROUTINE_SUSPENDED means the block has not finished and this
            // continuation will be resumed later; any other result means it finished synchronously
            // and control continues to the Unit return.
            if ((switchContext as (CoroutineContext, Any?, Continuation<Any?>) -> Any?)(context, function, this) === suspended) {
                val step = branchSeed + 5
                branchState = step % 128
                // Returning the marker tells the caller that this coroutine is suspended.
                return suspended
            }
        }
        val step = branchState + 29
        branchSeed = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return Unit
    }

    /**
     * Entry used when the lambda is started as a (scope, continuation) block; p2 must be a
     * Continuation or the cast throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = branchState + 73
        branchSeed = step % 128
        val scope = p1 as CoroutineScope?
        val continuation = p2 as Continuation<in Unit>
        if (step % 2 != 0) {
            execute(scope, continuation)
            throw NullPointerException()
        }
        return execute(scope, continuation)
    }

    /**
     * Yields either COROUTINE_SUSPENDED or Unit from the new instance's first step; the receiver
     * itself is never stepped.
     */
    private fun execute(scope: CoroutineScope?, continuation: Continuation<in Unit>): Any? {
        val step = branchSeed + 75
        branchState = step % 128
        val lambda = create(scope, continuation) as CaptureDecryptLambda
        if (step % 2 == 0) {
            lambda.invokeSuspend(Result.success(Unit))
            throw NullPointerException()
        }
        val value = lambda.invokeSuspend(Result.success(Unit))
        val next = branchState + 19
        branchSeed = next % 128
        return value
    }

    /**
     * The scope passed as value is not stored; only owner and the completion carry over to the new
     * instance.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = CaptureDecryptLambda(
            owner,
            completion as Continuation<in CaptureDecryptLambda>
        ) as Continuation<Unit>
        val step = branchState + 121
        branchSeed = step % 128
        return continuation
    }

    /**
     * Counters and keys here are static, so every instance and call reads and rewrites the same
     * values.
     */
    companion object {
        // Table from which reflected method names are decoded
        private var nameTable: ByteArray? = byteArrayOf()
        private var nameSeed = 187

        // Counters that only steer the inserted branch checks
        private var decoderCounter = 0
        private var decoderStep = 1
        private var branchSeed = 0
        private var branchState = 1

        /**
         * These three keys are mixed into every output char of decodeString.
         */
        private var keyChar = '\uf159'
        private var keyInt = -141954727
        private var keyLong = 6750551348572115923L

        // Decodes an obfuscated string; the helpers it needs are looked up by reflection and cached
        private fun decodeString(
            shift: Int,
            table: String?,
            data: String?,
            key: String?,
            keyMask: Char,
            out: Array<Any?>
        ) {
            // key, data and table must all be non-null, or the !! checks below throw
            // NullPointerException.
            val keySource: CharArray?
            if (key != null) {
                val step = decoderStep + 53
                decoderCounter = step % 128
                keySource = key.toCharArray()
            } else {
                keySource = null
            }
            val dataChars: CharArray?
            if (data != null) {
                val step = decoderStep + 41
                decoderCounter = step % 128
                dataChars = data.toCharArray()
                val next = decoderCounter + 27
                decoderStep = next % 128
            } else {
                dataChars = null
            }
            val tableSource: CharArray?
            if (table != null) {
                val step = decoderCounter + 9
                decoderStep = step % 128
                tableSource = table.toCharArray()
            } else {
                tableSource = null
            }
            // Carries the loop index and a value between this loop and the reflected helpers; the
            // key char written back each round is read from state.value.
            val state = KeyStreamState()
            val length = keySource!!.size
            val keyChars = CharArray(length)
            val tableLength = tableSource!!.size
            val tableChars = CharArray(tableLength)
            System.arraycopy(keySource, 0, keyChars, 0, length)
            System.arraycopy(tableSource, 0, tableChars, 0, tableLength)
            // Assumes at least one key char and at least three table chars, or these writes throw
            // ArrayIndexOutOfBoundsException.
            keyChars[0] = (keyChars[0].code xor keyMask.code).toChar()
            tableChars[2] = (tableChars[2].code + shift.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val decoded = CharArray(dataLength)
            val mask = 0xb3507951f789f159uL.toLong()
            state.index = 0
            // One output char is produced for each data char, in order.
            while (state.index < dataLength) {
                val step = decoderStep + 105
                decoderCounter = step % 128
                val first = try {
                    // First helper: takes the state and returns an Int used as an index into
                    // tableChars.
                    var method = ReflectionCache.methods.get(1701627852)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 28,
                            TextUtils.indexOf("", '0', 0, 0) + 2013,
                            (Gravity.getAbsoluteGravity(0, 0) + 33769).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods.put(1701627852, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's exception in InvocationTargetException, so
                    // its cause is rethrown to surface the helper's own error; an exception
                    // without a cause is rethrown as is.
                    throw e.cause ?: e
                }
                // Second helper: also reads the state and returns the slot of keyChars and
                // tableChars that is rewritten this round.
                val second = try {
                    var method = ReflectionCache.methods.get(1686150497)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 55,
                            cpuTime.compareTo(0L) + 1091,
                            (threadTime.compareTo(-1L) - 1).toChar()
                        ) as Class<*>
                        val nameLength = nameTable!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, nameLength, name)
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods.put(1686150497, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key is read at index mod 4, so a key shorter than four chars fails once
                // index mod 4 reaches its length.
                val product = keyChars[state.index % 4].code * 32718
                val tableChar = tableChars[first]
                // Third helper: its return value is ignored, so it affects the loop only through
                // the state it receives.
                try {
                    var method = ReflectionCache.methods.get(1798546916)
                    if (method == null) {
                        val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            2523 - keyTimeout.compareTo(0L),
                            (TextUtils.getCapsMode("", 0, 0) + 5643).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(1798546916, method)
                    }
                    (method as Method).invoke(null, state, product, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyProduct = keyChars[second].code * 32718
                val tableValue = tableChars[first]
                // Fourth helper: combines the key product with the table char into the char stored
                // back into the table.
                val replaced = try {
                    var method = ReflectionCache.methods.get(44862285)
                    if (method == null) {
                        val classId = KeyEvent.getDeadChar(0, 0) + 27
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            2441 - keyTimeout.compareTo(0L),
                            Color.green(0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(44862285, method)
                    }
                    (method as Method).invoke(null, keyProduct, tableValue.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both arrays are updated in place, so later rounds see the chars rewritten here.
                tableChars[second] = replaced
                keyChars[second] = state.value
                val index = state.index
                val dataChar = dataChars[state.index]
                // The output char is the rewritten key char XOR the data char, XORed with the
                // three masked keys and cut to 16 bits by the final toInt().toChar().
                decoded[index] = ((keyChars[second].code xor dataChar.code).toLong()
                        xor (keyLong xor mask)
                        xor (keyInt.toLong() xor mask).toInt().toLong()
                        xor (keyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
            // The result is handed back through out[0] rather than returned.
            out[0] = String(decoded)
        }

        /**
         * Builds count*4+1 bytes as a running difference. The first byte is start+112, and each
         * later byte is the previous one minus the next nameTable byte, read from index 4-offset*4
         * onward. For example, count 1 yields five bytes, the last four each reduced by one table
         * byte.
         */
        private fun decodeName(offset: Int, count: Short, start: Byte, out: Array<Any?>) {
            var value = 4 - offset * 4
            val length = count * 4 + 1
            var step = start + 112
            val table = nameTable
            val bytes = ByteArray(length)
            var index = value
            var position: Int
            var done = false
            // With no table, the first byte is instead (4-offset*4) minus (start+112), and any
            // longer result reaches table!! and throws NullPointerException.
            if (table == null) {
                position = 0
            } else {
                value = step
                bytes[0] = value.toByte()
                position = 1
                // When count is 0 the single first byte is the whole result and the table is not
                // read.
                if (position == length) {
                    done = true
                } else {
                    step = table[index].toInt()
                }
            }
            if (!done) {
                while (true) {
                    value += -step
                    index++
                    bytes[position] = value.toByte()
                    position++
                    if (position == length) {
                        break
                    }
                    step = table!![index].toInt()
                }
            }
            // each byte becomes the char of its unsigned value
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }
    }
}
