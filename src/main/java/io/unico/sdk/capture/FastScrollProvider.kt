/*
 * Builds a CaptureRepositoryImpl from three dependencies pulled out of ServiceLocator. The object
 * is itself a () -> CaptureRepository, so it can be handed to anything that expects such a factory
 * function. When resolve returns null for a dependency, construction ends with a
 * NotImplementedError. Its message is the missing type's simple name plus a suffix produced by
 * decryptString. decryptString runs each input character through two helper methods found by
 * reflection; each Method is cached in ReflectionRegistry.methodCache under a fixed integer key,
 * and its name comes from decodeLookupName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.NotImplementedError
import java.lang.reflect.Method

internal object FastScrollProvider : () -> CaptureRepository {
    
    /**
     * invoke only delegates, so calling the object and calling create give the same result.
     */
    override fun invoke(): CaptureRepository {
        return create()
    }

    /**
     * Dependencies are resolved in order: data source, then storage, then config. The first
     * missing one throws, so the ones after it are never looked up.
     */
    fun create(): CaptureRepository {
        val companion = CaptureRepositoryImpl.Companion
        val newX = (ServiceLocator.resolve(CaptureDataSource::class)
            ?: throw NotImplementedError(
                CaptureDataSource::class.simpleName + decryptString("", 48847 - (KeyEvent.getMaxKeyCode() shr 16)).intern()
            )) as CaptureDataSource

        val startY = (ServiceLocator.resolve(CaptureStorage::class)
            ?: throw NotImplementedError(
                CaptureStorage::class.simpleName + decryptString("", 48846 - TextUtils.indexOf("", '0', 0, 0)).intern()
            )) as CaptureStorage

        val currentY = (ServiceLocator.resolve(CaptureConfig::class)
            ?: throw NotImplementedError(
                CaptureConfig::class.simpleName +
                    decryptString("", SystemClock.currentThreadTimeMillis().compareTo(-1L) + 48846).intern()
            )) as CaptureConfig

        // Each call builds a new repository; nothing here keeps an instance between calls.
        return CaptureRepositoryImpl(newX, startY, currentY)
    }
    private var keyBytes: ByteArray = byteArrayOf()
    
    private var keySeed: Int = 178
    
    /**
     * decryptString combines mask with a fixed constant, and the result is the XOR value applied
     * to every Long the first helper returns.
     */
    private var mask: Long = -6307302385184679697L
    
    // Builds the name of a method that is looked up by reflection.
    private fun decodeLookupName(start: Int, extra: Byte, base: Short): String {
        // The output is extra * 3 + 1 bytes long, and each byte after the first is the previous
        // byte minus the next keyBytes byte, read from index start * 4 + 4 onward. With extra 0,
        // as in both calls here, the loop writes one byte (base + 67) and returns before reading
        // keyBytes. Base 0 and base 1 therefore give names that differ by one in that byte.
        val last = extra * 3
        val source = keyBytes
        var position = start * 4 + 4
        var value = base + 67
        val out = ByteArray(last + 1)
        var index = 0
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            // When extra is above zero, keyBytes must hold at least start * 4 + 4 + extra * 3
            // bytes, or this read throws.
            val next = source[position]
            position++
            index++
            value = -next + value
        }
    }

    // Decodes an obfuscated string with helper methods resolved at runtime.
    private fun decryptString(key: String, hint: Int): String {
        val chars = key.toCharArray()
        // The state carries seed and index between helper calls, and hint sets the seed before the
        // first one.
        val state = LongDecoderState()
        state.seed = hint
        val length = chars.size
        val out = LongArray(length)
        state.index = 0
        // Nothing in this loop changes state.index directly. It ends only because the second
        // helper, called with the state, moves the index forward.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[state.index]
            val encoded = try {
                // On a cache miss the class is loaded, the method is resolved and stored under the
                // same key; later calls use whatever the cache returns and skip the lookup.
                var method = ReflectionRegistry.methodCache.get(-1189392097)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        27 - Color.red(0),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 2633,
                        (TextUtils.lastIndexOf("", '0') + 1).toChar()
                    ) as Class<*>
                    method = type.getMethod(
                        decodeLookupName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionRegistry.methodCache.put(-1189392097, method)
                }
                (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, and
                // rethrowing the cause lets callers see the helper's own exception.
                throw e.cause ?: e
            }
            out[index] = encoded xor (mask xor 0xb1197bfa120771aauL.toLong())
            try {
                var method = ReflectionRegistry.methodCache.get(-731638236)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        SystemClock.elapsedRealtime().compareTo(0L) + 45,
                        View.MeasureSpec.getMode(0) + 2716,
                        (45117 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                    ) as Class<*>
                    method = type.getMethod(decodeLookupName(0, 0, 1), Any::class.java, Any::class.java)
                    ReflectionRegistry.methodCache.put(-731638236, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            // Only the low 16 bits of each stored Long survive toInt().toChar().
            result[state.index] = out[state.index].toInt().toChar()
            try {
                // This is the same cached helper as in the first loop, and it is again the only
                // thing that moves state.index forward.
                var method = ReflectionRegistry.methodCache.get(-731638236)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        TextUtils.getOffsetAfter("", 0) + 46,
                        ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 2715,
                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 45117).toChar()
                    ) as Class<*>
                    method = type.getMethod(decodeLookupName(0, 0, 1), Any::class.java, Any::class.java)
                    ReflectionRegistry.methodCache.put(-731638236, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result)
    }
}
