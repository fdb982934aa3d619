/*
 * Builds a CaptureSession on demand, either by invoking the factory as a function or by calling
 * createSession. createSession looks up a FocusTarget and a ReferrerTarget from ServiceLocator and
 * passes them, with the context, to CaptureHelper.createConfig. It wraps the resulting config in a
 * DefaultCaptureSession along with the debug flag and product name. When either lookup returns
 * null, it throws NotImplementedError with a message produced by decode. The companion's decode
 * and decodeName read a byte table and a key that are set once when the class loads, and decode
 * caches the helper methods it finds by reflection in ReflectionCache.methodCache under fixed
 * integer keys.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing () -> CaptureSession lets the factory be passed wherever a session supplier is
 * expected, and each call returns a new session.
 */
internal class CaptureSessionFactory(
    private val context: Context,
    private val enableDebugLogs: Boolean,
    private val productName: String
) : () -> CaptureSession {

    override fun invoke(): CaptureSession = createSession()

    fun createSession(): CaptureSession {
        CaptureHelper()
        val context = context
        val focusTarget = ServiceLocator.resolve(FocusTarget::class)
        if (focusTarget == null) {
            val message = arrayOfNulls<Any>(1)
            // The key is 57173 plus the scroll bar fade duration shifted right by 16 bits, so any
            // duration below 65536 gives a key of exactly 57173.
            decode("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 57173, message)
            // The cast relies on decode always filling message[0] with a String before it returns.
            throw NotImplementedError(FocusTarget::class.simpleName + (message[0] as String).intern())
        }
        val referrerTarget = ServiceLocator.resolve(ReferrerTarget::class)
        if (referrerTarget == null) {
            val message = arrayOfNulls<Any>(1)
            decode("", (ViewConfiguration.getTapTimeout() shr 16) + 57173, message)
            throw NotImplementedError(ReferrerTarget::class.simpleName + (message[0] as String).intern())
        }
        // Both lookups have succeeded by this point, so createConfig receives non-null targets.
        val config = CaptureHelper.createConfig(
            context,
            focusTarget as FocusTarget,
            referrerTarget as ReferrerTarget
        )
        return DefaultCaptureSession(config, enableDebugLogs, productName)
    }

    companion object {
        private var cipherBytes: ByteArray? = null
        private var cipherSeed: Int = 0
        private var cipherKey: Long = 0

        /**
         * Runs once on class load, before any decode or decodeName call can read these fields.
         */
        init {
            cipherBytes = byteArrayOf()
            cipherSeed = 199
            cipherKey = -7708762462115591369L
        }

        /**
         * Decodes an obfuscated string literal with the given key and stores the result in out[0].
         */
        private fun decode(encoded: String, key: Int, out: Array<Any?>) {
            // Works in two passes over the input. The first pass turns each char into a Long
            // through a reflected helper and masks it. The second pass narrows each Long to a
            // char. Between characters, both passes call a second reflected helper with the shared
            // state, and nothing else in this method moves state.index.
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            val mixed = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val ch = chars[state.index]
                val value: Long = try {
                    // A cache miss loads the owner class, builds the method name with decodeName,
                    // resolves the method and stores it, so later characters skip the lookup.
                    var method = ReflectionCache.methodCache[-1189392097]
                    if (method == null) {
                        // complexToFloat(0) returns 0.0f, so the sign term is 0 and the class
                        // argument is 27.
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 27,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2633,
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, one.toInt(), (-one).toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache[-1189392097] = method
                    }
                    (method as Method).invoke(null, ch.code, state, state) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflection wrapper, so the helper's own
                    // exception reaches the caller.
                    throw e.cause ?: e
                }
                // Each helper result is XORed with cipherKey, which is first combined with a fixed
                // mask.
                mixed[position] = value xor (cipherKey xor 0xb1197bfa120771aaUL.toLong())
                try {
                    // Reuses the same cache slot and helper as the second pass, so whichever pass
                    // runs first resolves the method for both.
                    var method = ReflectionCache.methodCache[-731638236]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            46 - TextUtils.getOffsetBefore("", 0),
                            2716 - View.resolveSizeAndState(0, 0, 0),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 45117).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), (zero - 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-731638236] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                // toInt().toChar() keeps only the low 16 bits of each masked value.
                decoded[state.index] = mixed[state.index].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache[-731638236]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            46 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            Process.getGidForName("") + 2717,
                            (45117 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), (zero - 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-731638236] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded)
        }

        /**
         * Builds an obfuscated method name from the cipher table and stores it in out[0].
         */
        private fun decodeName(count: Byte, offset: Int, start: Byte, out: Array<Any?>) {
            // The output holds count * 4 + 1 bytes. With count 0 that is a single byte, which is
            // written before the table is ever read.
            val length = count * 4 + 1
            var value = 68 - offset
            var position = start + 4
            val table = cipherBytes
            val result = ByteArray(length)
            var index = 0
            // With no table, the starting byte becomes length minus position instead of 68 minus
            // offset.
            if (table == null) {
                value = length + -position
            }
            while (true) {
                position++
                val next = index + 1
                // The byte is stored before the exit check, so the last byte never triggers a
                // table read.
                result[index] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 maps each byte to the char with the same value from 0 to 255, so
                    // no byte is lost or replaced.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte equals the previous one minus the table entry at the advancing
                // position. The !! throws if the table is null and more than one byte is needed.
                value += -table!![position]
                index = next
            }
        }
    }
}
