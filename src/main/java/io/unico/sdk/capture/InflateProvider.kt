/*
 * Builds a CaptureUseCaseImpl around the CaptureRepository registered in ServiceLocator and acts
 * as a () -> CaptureUseCase factory. A missing repository throws a NotImplementedError whose
 * message ends in a suffix from decryptString. decryptString gets a char array from
 * XorDecoderState.prepare and treats its first four characters as a repeating XOR key. Each later
 * character goes to a reflective helper together with its position and mask. A second helper then
 * moves the shared state on, and the key characters are dropped from the result.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import kotlin.NotImplementedError
import java.lang.reflect.Method

internal object InflateProvider : () -> CaptureUseCase {
    
    override fun invoke(): CaptureUseCase {
        return create()
    }

    /**
     * Only the repository is needed, and it is resolved anew on each call.
     */
    fun create(): CaptureUseCase {
        val repository = (ServiceLocator.resolve(CaptureRepository::class)
            ?: throw NotImplementedError(
                CaptureRepository::class.simpleName + decryptString("", Gravity.getAbsoluteGravity(0, 0) + 1).intern()
            )) as CaptureRepository
        return CaptureUseCaseImpl(repository)
    }
    private var keyBytes: ByteArray = byteArrayOf()
    
    private var keySeed: Int = 227
    
    private var mask: Long = -3034169082224587974L
    
    // Builds the name of a method that is looked up by reflection.
    private fun decodeLookupName(offset: Int, shift: Int, start: Short): String {
        // The length is 1 - offset * 3, so offset 0, as in both calls here, writes one byte (shift
        // * 4 + 102) and returns without reading keyBytes. Shift 0 and shift 1 therefore give
        // names four apart in that byte.
        val source = keyBytes
        val length = 1 - offset * 3
        var position = start * 2 + 4
        var value = shift * 4 + 102
        val out = ByteArray(length)
        var index = 0
        while (true) {
            out[index] = value.toByte()
            if (++index == length) {
                return String(out, Charsets.ISO_8859_1)
            }
            val next = source[position]
            position++
            value = -next + value
        }
    }

    // Decodes an obfuscated string with helper methods resolved at runtime.
    private fun decryptString(key: String, hint: Int): String {
        val chars = key.toCharArray()
        val state = XorDecoderState()
        // prepare receives mask XORed with a constant, while the helper below is passed the raw
        // mask as its seed.
        val dec = XorDecoderState.prepare(mask xor 0xc6df1a4dd63d7407uL.toLong(), chars, hint)
        // Indexes 0 to 3 hold the XOR key, so processing starts at 4 and positions count from zero
        // there.
        state.index = 4
        while (state.index < dec.size) {
            state.position = state.index - 4
            val index = state.index
            // For example, index 6 is XORed with dec[2] and sent with position 2.
            val value = (dec[state.index].code xor dec[state.index % 4].code).toLong()
            val position = state.position.toLong()
            val seed = mask
            val decoded = try {
                var method = ReflectionRegistry.methodCache.get(-1754741379)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 43,
                        720 - Color.blue(0),
                        TextUtils.indexOf("", "", 0).toChar()
                    ) as Class<*>
                    method = type.getMethod(
                        decodeLookupName(0, 0, 0),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ReflectionRegistry.methodCache.put(-1754741379, method)
                }
                (method as Method).invoke(null, value, position, seed) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The helper's result overwrites the character in place, so dec ends up holding the
            // output.
            dec[index] = decoded
            // Nothing else in the loop changes state.index, so this helper must move it forward
            // for the loop to end.
            try {
                var method = ReflectionRegistry.methodCache.get(1104599672)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        -16777188 - Color.rgb(0, 0, 0),
                        2277 - AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                        (TextUtils.indexOf("", '0', 0) + 1).toChar()
                    ) as Class<*>
                    method = type.getMethod(decodeLookupName(0, 1, 0), Any::class.java, Any::class.java)
                    ReflectionRegistry.methodCache.put(1104599672, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The result skips the four key characters and keeps only the decoded remainder.
        return String(dec, 4, dec.size - 4)
    }
}
