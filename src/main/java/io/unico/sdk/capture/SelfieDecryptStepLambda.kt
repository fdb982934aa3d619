// SuspendLambda and its members are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Runs as a suspend lambda that, on its first and only step, shows the predict loading on the
 * owner's loading view and returns Unit without suspending. IAcessoBioSelfieCoroutine passes it to
 * withContext, and its invoke → start → create → invokeSuspend chain mirrors that class. The
 * companion's decodeString builds strings in three steps: it maps a char table through a reflected
 * method, derives a key through another reflected method, then turns byte, char or int codes into
 * chars by reading them back to front, indexing the table and subtracting the key. All counters
 * and flags are static and shared by every instance.
 */
internal class SelfieDecryptStepLambda(
    private val owner: IAcessoBioSelfie,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Nothing in the class assigns it, so instances built by create always take the label-0
     * branch.
     */
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val n = invokeCounter + 123
        invokeParity = n % 128
        if (n % 2 == 0) {
            throw NullPointerException()
        }
        if (label == 0) {
            result.getOrThrow()
            // The step does not suspend, so it returns Unit directly and the withContext in
            // IAcessoBioSelfieCoroutine gets the result synchronously.
            IAcessoBioSelfie.getLoadingView(owner).showPredictLoading()
            val unit = Unit
            val m = invokeCounter + 93
            invokeParity = m % 128
            return unit
        }
        val cpuTime = android.os.Process.getElapsedCpuTime()
        // The offset depends only on the sign of the process's elapsed CPU time, giving 127, 128
        // or 129.
        val offset = 128 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        decodeString(null, offset, null, "", out)
        val message = (out[0] as String).intern()
        throw IllegalStateException(message)
    }

    /**
     * Called by withContext with the scope and the continuation to resume; it casts both and
     * delegates to start.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val n = invokeParity + 9
        invokeCounter = n % 128
        val parity = n % 2
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<Unit>
        if (parity != 0) {
            start(scope, continuation)
            throw NullPointerException()
        }
        return start(scope, continuation)
    }

    /**
     * Creates a fresh instance bound to the continuation and runs its only step at once with
     * Result.success(Unit).
     */
    private fun start(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val n = invokeParity + 25
        invokeCounter = n % 128
        val value = (create(scope, continuation) as SelfieDecryptStepLambda).invokeSuspend(Result.success(Unit))
        val m = invokeCounter + 79
        invokeParity = m % 128
        return value
    }

    /**
     * The value argument is ignored; the copy shares the owner and resumes completion when done.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy: Continuation<Unit> = SelfieDecryptStepLambda(owner, completion as Continuation<Any?>)
        val n = invokeCounter + 67
        invokeParity = n % 128
        if (n % 2 == 0) {
            throw NullPointerException()
        }
        return copy
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var invokeCounter = 0
        private var invokeParity = 1
        /**
         * These private flags are never reassigned, so decodeString always takes the byte path,
         * and the char and int paths are never reached.
         */
        private var useCharInput = true
        private var useByteInput = true
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed through a reflected method to give the number subtracted from each table entry
         * during decoding.
         */
        private var charKey = 224900937

        init {
            initNameTable()
        }

        @JvmStatic
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 2
        }

        /**
         * Only one of codes, chars or bytes is read. Which one is chosen by useByteInput, then
         * useCharInput, and otherwise codes; the non-null assertion on the chosen input throws if
         * that input is null.
         */
        private fun decodeString(codes: IntArray?, offset: Int, chars: String?, bytes: String?, out: Array<Any?>) {
            var raw: Any? = bytes
            if (bytes != null) {
                // ISO_8859_1 gives exactly one byte per char, so the byte count equals the string
                // length.
                raw = bytes.toByteArray(Charsets.ISO_8859_1)
                val n = decodeCounterB + 71
                decodeCounterA = n % 128
            }
            val byteInput = raw as ByteArray?
            val charInput: CharArray?
            if (chars != null) {
                val n = decodeCounterA + 65
                decodeCounterB = n % 128
                if (n % 2 == 0) {
                    chars.toCharArray()
                    throw NullPointerException()
                }
                charInput = chars.toCharArray()
            } else {
                charInput = null
            }
            val cursor = StringCursor()
            var table = charTable
            // Each table char is passed through a reflected method taking an int. The results go
            // into a new array, so charTable itself is never modified.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val mappedChar = try {
                        var method: Any? = ReflectCache.methods.get(1989253885)
                        if (method == null) {
                            val type = ReflectCache.loadClass(26 - TextUtils.indexOf("", '0'),
                                2440 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getTapTimeout() shr 16).toChar()) as Class<*>
                            val seed = nameSeed.toByte()
                            val seedBelow = (seed - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // nameSeed is 2 from initNameTable, so count here is 0 and decodeName
                            // returns a one-byte name.
                            decodeName(seed.toShort(), seedBelow.toShort(), seedBelow.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectCache.methods.put(1989253885, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            val key = charKey
            val keyValue = try {
                var method: Any? = ReflectCache.methods.get(2121126195)
                if (method == null) {
                    val classId = TextUtils.indexOf("", "") + 59
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = ReflectCache.loadClass(classId,
                        1723 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (-16777216 - Color.rgb(0, 0, 0)).toChar()) as Class<*>
                    val seed = (nameSeed - 1).toByte()
                    val seedBelow = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Here seed is 1 and count is 0, so decodeName again builds a single byte
                    // without reading nameBytes.
                    decodeName(seed.toShort(), seedBelow.toShort(), seedBelow.toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectCache.methods.put(2121126195, method)
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useByteInput) {
                // Input is read from the end, with offset added to each signed byte to form a
                // table index. For a three-byte input, position 0 reads byteInput[2].
                cursor.length = byteInput!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    result[cursor.position] =
                        (table!![byteInput[cursor.length - 1 - cursor.position] + offset].code - keyValue).toChar()
                    // The loop has no increment; cursor.position advances only through this
                    // reflected call on the cursor.
                    try {
                        var method: Any? = ReflectCache.methods.get(-511316555)
                        if (method == null) {
                            val classId = View.resolveSize(0, 0) + 34
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectCache.loadClass(classId,
                                2818 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                Gravity.getAbsoluteGravity(0, 0).toChar()) as Class<*>
                            val seed = (nameSeed - 2).toByte()
                            val seedCopy = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seedCopy.toShort(), seedCopy.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectCache.methods.put(-511316555, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val n = decodeCounterB + 11
                    decodeCounterA = n % 128
                }
                out[0] = String(result)
                return
            }
            // Used only by the int-code loop, which advances the cursor itself.
            var next = 0
            if (useCharInput) {
                cursor.length = charInput!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    result[cursor.position] =
                        (table!![charInput[cursor.length - 1 - cursor.position].code - offset].code - keyValue).toChar()
                    try {
                        var method: Any? = ReflectCache.methods.get(-511316555)
                        if (method == null) {
                            val type = ReflectCache.loadClass(34 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                Gravity.getAbsoluteGravity(0, 0) + 2818,
                                KeyEvent.normalizeMetaState(0).toChar()) as Class<*>
                            val seed = (nameSeed - 2).toByte()
                            val seedCopy = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seedCopy.toShort(), seedCopy.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectCache.methods.put(-511316555, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val decoded = String(result)
                val n = decodeCounterB + 91
                decodeCounterA = n % 128
                if (n % 2 != 0) {
                    throw NullPointerException()
                }
                out[0] = decoded
                return
            }
            // Reached only when both flags are false. This path makes no reflective call and steps
            // position through next itself.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.position = next
                if (cursor.position >= cursor.length) {
                    break
                }
                val n = decodeCounterA + 71
                decodeCounterB = n % 128
                result[cursor.position] =
                    (table!![codes[cursor.length - 1 - cursor.position] - offset].code - keyValue).toChar()
                next = cursor.position + 1
            }
            out[0] = String(result)
        }

        /**
         * Fills a buffer of 1 - 3*count bytes, starting from 111 - seed and subtracting
         * nameBytes[index] for each further byte. Every call in this class passes count 0, so it
         * writes one byte and returns before reading nameBytes.
         */
        private fun decodeName(seed: Short, count: Short, start: Int, out: Array<Any?>) {
            val size = 1 - count * 3
            var index = 4 - start * 4
            val source = nameBytes
            var value = 111 - seed
            val buffer = ByteArray(size)
            val written0: Int
            if (source == null) {
                // When nameBytes is null, the start value is recomputed from the initial index,
                // and index moves past its first slot.
                value = index + -value
                index++
                written0 = 0
            } else {
                written0 = 0
            }
            var written = written0
            while (true) {
                val next = written + 1
                buffer[written] = value.toByte()
                if (next == size) {
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                value += -source!![index]
                index++
                written = next
            }
        }
    }
}
