/*
 * Supplies a string value, taking it from CachedValueSource when that returns non-null and
 * otherwise fetching it through ValueFetcher. The companion holds a character decoder. It gets a
 * char buffer from CharDecodeState.decodeBuffer, computes each char from position 4 on through one
 * reflectively resolved static method and advances a shared CharDecodeState through a second one.
 * It returns the text after the first four chars. The companion's counters are shared by every
 * instance.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import java.lang.reflect.Method

internal class CaptureStringProvider(
    private val cachedSource: CachedValueSource,
    private val fetcher: ValueFetcher
) : ValueProvider {

    override suspend fun provideValue(): String {
        // Only a null from cachedValue() triggers the suspending fetch; any non-null value, an
        // empty one included, is returned as is.
        val value = cachedSource.cachedValue() ?: fetcher.fetch().value()
        // With stepSize 1, stateIndex becomes (1 + 3) % 128 = 4 on each call.
        val counter = stepSize + 3
        stateIndex = counter % 128
        return value
    }


    companion object {

        private var xorKey = -7232337245739563741L
        private var encodedNames: ByteArray? = byteArrayOf()
        private const val keyOffset = 185
        private var cursorA = 0
        private var cursorB = 1
        private var stateIndex = 0
        private var stepSize = 1

        /**
         * Re-sets the counters to their declared starting values; cursorA takes stateIndex, which
         * is 0 here.
         */
        init {
            stepSize = 1
            stateIndex = 0
            cursorB = 1
            cursorA = stateIndex
        }

        // Decodes an encoded string one character at a time through reflectively resolved helpers.
        private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = CharDecodeState()
            // decodeBuffer gets the key XORed with a constant, the chars (null when encoded is
            // null) and the requested length.
            val buffer = CharDecodeState.decodeBuffer(xorKey xor -0x3920e5b229c28bf9L, chars, length)
            // The first four chars act as a rotating mask and are left out of the result, so
            // decoding starts at position 4.
            state.position = 4
            var counter = cursorB + 39
            cursorA = counter % 128
            while (state.position < buffer.size) {
                counter = cursorB + 37
                cursorA = counter % 128
                state.offset = state.position - 4
                val index = state.position
                // Each char is XORed with mask char position % 4; for example, position 6 uses
                // buffer[2], and its offset within the result is 2.
                val mixed = (buffer[state.position].code xor buffer[state.position % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = xorKey
                val decoded = try {
                    val args = arrayOf<Any?>(mixed, offset, key)
                    var method = ClassLoaderHelper.methodCache[-1754741379]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val classSeed = 44 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val versionSeed = 720 - TextUtils.indexOf("", "", 0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ClassLoaderHelper.loadClass(classSeed, versionSeed,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, names)
                        method = type.getMethod(names[0] as String, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        ClassLoaderHelper.methodCache[-1754741379] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Positions of 4 and above are overwritten in place, so the mask chars 0..3 stay
                // intact for later positions.
                buffer[index] = decoded
                try {
                    // The loop body never changes state.position itself, so it depends on this
                    // call receiving the state to move the position forward and end the loop.
                    val args = arrayOf<Any?>(state, state)
                    var method = ClassLoaderHelper.methodCache[1104599672]
                    if (method == null) {
                        val classSeed = (Process.myPid() shr 22) + 28
                        val versionSeed = 2277 - (Process.myTid() shr 22)
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ClassLoaderHelper.loadClass(classSeed, versionSeed,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ClassLoaderHelper.methodCache[1104599672] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Skips the four mask chars; the result length is buffer.size - 4.
            val result = String(buffer, 4, buffer.size - 4)
            counter = cursorB + 5
            cursorA = counter % 128
            if (counter % 2 != 0) {
                val crash = 85 / 0
                out[0] = result
                return
            }
            out[0] = result
        }

        // Rebuilds a method name from the encoded table.
        private fun decodeName(lengthSeed: Short, valueSeed: Byte, indexSeed: Short, out: Array<Any?>) {
            // Builds 1 - 3 * lengthSeed bytes. The first is 106 - 4 * valueSeed, and each next
            // subtracts the following table byte, starting at index 4 - 4 * indexSeed. When
            // lengthSeed is 0, as in both calls here, the buffer holds one byte and the table is
            // never read.
            var tableIndex = 3 - indexSeed * 4
            val negLength = lengthSeed * 3
            var value = 106 - valueSeed * 4
            val table = encodedNames
            val buffer = ByteArray(1 - negLength)
            val limit = 0 - negLength
            var index = 0
            if (table == null) {
                value = -value + limit
            }
            while (true) {
                tableIndex++
                buffer[index] = value.toByte()
                if (index == limit) {
                    out[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = -table!![tableIndex] + value
            }
        }
    }
}
