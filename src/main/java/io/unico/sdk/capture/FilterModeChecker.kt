/*
 * Wraps a CaptureStatus to report whether capture is active, and offers a static entry that
 * forwards a count to a method found by reflection and returns its Byte result. The Method is
 * resolved through ClassResolver, with its name built from encodedData, and is then stored in
 * ClassResolver.methodCache under a fixed key so later calls skip the lookup.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method

class FilterModeChecker constructor(
        private val capture: CaptureStatus
) {


    /**
     * Delegates directly to the wrapped CaptureStatus; this class holds no other state.
     */
    fun isCaptureActive() = capture.isActive()

    companion object {
        private val encodedData = byteArrayOf()

        private const val encodedSeed = 185

        // Builds a reflective method name from encodedData.
        private fun buildKeyStringFromBytes(encodedSeed: Byte, encodedLength: Short, encodedOffset: Int, outStrings: Array<Any?>) {
            // The output holds 2 * encodedSeed + 1 bytes, so a seed of 2 yields five bytes; the
            // first byte is the starting total 3 * encodedLength + 104, and each later byte adds
            // the next encodedData entry, read from offset 4 - 2 * encodedOffset, to the running
            // total.
            val length = 2 * encodedSeed + 1
            val decodedBuffer = ByteArray(length)
            var baseOffset = 3 * encodedLength + 104
            var currentOffset = 4 - 2 * encodedOffset
            var i = 0
            while (true) {
                decodedBuffer[i] = baseOffset.toByte()
                if (i == length - 1) {
                    break
                }
                i += 1
                baseOffset += encodedData[currentOffset]
                currentOffset += 1
            }
            outStrings[0] = String(decodedBuffer, Charsets.ISO_8859_1)
        }

        @JvmStatic
        fun invokeByteMethod(executionCount: Int): Byte {
            try {
                val methodParams = arrayOfNulls<Any>(1)
                methodParams[0] = executionCount
                // A cache hit skips resolution; a miss resolves the method and fills the cache, so
                // only the first call pays the reflection cost.
                var method = ClassResolver.methodCache.get(1731179746)
                if (method == null) {
                    val resolved = ClassResolver.resolve(
                            28 - TextUtils.indexOf("", "", 0),
                            2687 - TextUtils.indexOf("", '0'),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    val seed = 0.toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildKeyStringFromBytes(seed, seed.toShort(), seed.toInt(), name)
                    // Looks up a public method with the built name that takes a single primitive
                    // int.
                    method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ClassResolver.methodCache.put(1731179746, method)
                }
                // Invoked with a null receiver, so the resolved method must be static.
                return (method as Method).invoke(null, *methodParams) as Byte
            } catch (e: Throwable) {
                // Rethrows the cause when one exists, so callers see the invoked method's own
                // exception; a throwable with no cause is rethrown as is.
                throw e.cause ?: e
            }
        }
    }
}
