/*
 * Gives subclasses a suspend helper that runs a block and returns its value or its exception as a
 * CaptureResult, so callers handle one type instead of catching exceptions. Any exception that is
 * not a CaptureException becomes one. When that exception has no message, the fallback text comes
 * from decodeString, which passes each input char through static methods looked up by reflection
 * and cached in ClassRegistry.methodCache. decodeName builds those method names from the data
 * table. The companion's counters and key are shared by all subclasses.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

abstract class SafeResultCall {

    // Runs the block and wraps its value or its failure into a CaptureResult
    suspend fun <T> runCatchingResult(block: suspend () -> T): CaptureResult<T> =
        try {
            // Only block's result is wrapped; exceptions thrown while it runs go to the catch
            // below.
            CaptureResult.Success(block())
        } catch (e: Exception) {
            // A CaptureException is passed through unchanged, keeping its type and message.
            // Throwables that are not Exceptions are not caught and reach the caller.
            if (e is CaptureException) {
                CaptureResult.Failure(e)
            } else {
                // The exception's own message wins; the decoded fallback is used only when that
                // message is null.
                val message = e.message
                    ?: decodeString("", (ViewConfiguration.getLongPressTimeout() shr 16) + 6299).intern()
                CaptureResult.Failure(CaptureException(message))
            }
        }

    companion object {
        private var data: ByteArray? = null
        private var tableSize = 0
        private var mixState = 0
        private var mixSeed = 0
        private var key = 0L

        init {
            initData()
            mixState = 0
            mixSeed = 1
            key = -8512427381946538461L
        }

        // Decodes an obfuscated string through methods resolved by reflection
        private fun decodeString(input: String, seed: Int): String {
            val step = mixSeed + 89
            mixState = step % 128
            val chars = input.toCharArray()
            // state carries the seed and read position between the reflected calls, which receive
            // it as their Any arguments.
            val state = CharCipherState()
            state.key = seed
            val length = chars.size
            val values = LongArray(length)
            state.position = 0
            // state.position is not incremented here, so the loop relies on the second reflected
            // call, which gets state, to move it forward.
            while (state.position < chars.size) {
                val next = mixState + 73
                mixSeed = next % 128
                val index = state.position
                val c = chars[state.position]
                val value = try {
                    var method = ClassRegistry.methodCache.get(-1189392097)
                    if (method == null) {
                        val cls = ClassRegistry.resolveClass(
                            Color.green(0) + 27,
                            View.getDefaultSize(0, 0) + 2633,
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        method = cls.getMethod(
                            decodeName(b.toShort(), b1.toInt(), b1.toInt()),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        ClassRegistry.methodCache.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Each reflected result is xored with the companion key combined with a fixed
                // mask.
                values[index] = value xor (key xor 0xb1197bfa120771aaUL.toLong())
                try {
                    var method = ClassRegistry.methodCache.get(-731638236)
                    if (method == null) {
                        val cls = ClassRegistry.resolveClass(
                            46 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            KeyEvent.keyCodeFromString("") + 2716,
                            (45117 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        method = cls.getMethod(
                            decodeName(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt()),
                            Any::class.java, Any::class.java
                        )
                        ClassRegistry.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.position = 0
            while (state.position < chars.size) {
                // toInt keeps the low 32 bits and toChar the low 16 of those. For example, 0x10041
                // becomes char code 0x41.
                result[state.position] = values[state.position].toInt().toChar()
                try {
                    // This loop also depends on the reflected call to move state.position.
                    var method = ClassRegistry.methodCache.get(-731638236)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val first = 47 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        val second = ImageFormat.getBitsPerPixel(0) + 2717
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ClassRegistry.resolveClass(
                            first, second,
                            (45118 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        method = cls.getMethod(
                            decodeName(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt()),
                            Any::class.java, Any::class.java
                        )
                        ClassRegistry.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Builds a reflected method name from the encoded byte table
        private fun decodeName(shift: Short, count: Int, offset: Int): String {
            val last = count * 3
            val bytes = data
            var position = 3 - shift * 2
            var current = offset + 67
            val out = ByteArray(last + 1)
            // With no table loaded, the start value comes from position and last instead of
            // offset.
            if (bytes == null) {
                current = position + last
            }
            var i = 0
            while (true) {
                position++
                out[i] = current.toByte()
                if (i == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                // The running value adds each table byte, reading from position after it has been
                // advanced.
                current += bytes!![position]
                i++
            }
        }

        /**
         * Loads the byte table that decodeName reads; init calls it before setting the key.
         */
        private fun initData() {
            data = byteArrayOf()
            tableSize = 12
        }
    }
}
