/*
 * Holds one capture entry's title, label, selected flag, config and address in read-only fields,
 * and bases equality and hashing on all five. toString builds its text by asking the companion's
 * decryptString for one label string per field and joining each label with that field's value.
 * decryptString passes each input character through a method it resolves by reflection once and
 * caches in ReflectionCache.methods. A second cached method is then invoked on the shared
 * CipherState before the next character is read. decodeName builds the names of those reflective
 * methods from NAME_BYTES.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureEntry(
    private val title: String,
    private val label: String,
    private val selected: Boolean,
    private val config: CaptureConfig,
    private val address: String,
) {
    fun isSelected(): Boolean = selected

    /**
     * Two entries are equal only when every one of the five fields matches; the identity check
     * lets an entry compared with itself return at once.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureEntry) return false

        if (title != other.title) return false
        if (label != other.label) return false
        if (selected != other.selected) return false
        if (config != other.config) return false
        if (address != other.address) return false

        return true
    }

    /**
     * Uses the same five fields as equals, so equal entries always hash alike. Each step
     * multiplies the running value by 31 and adds the next field, with selected counted as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (if (selected) 1 else 0)
        result = 31 * result + config.hashCode()
        result = 31 * result + address.hashCode()

        return result
    }

    override fun toString(): String {
        // Each label comes back through a one-element array, because decryptString writes its
        // result into args[0] instead of returning it.
        val titlePart = arrayOfNulls<Any>(1)
        decryptString("", 9227 - Color.red(0), titlePart)
        val labelPart = arrayOfNulls<Any>(1)
        decryptString("", TextUtils.lastIndexOf("", '0') + 4328, labelPart)
        val selectedPart = arrayOfNulls<Any>(1)
        decryptString("", 59141 - View.resolveSize(0, 0), selectedPart)
        val configPart = arrayOfNulls<Any>(1)
        decryptString("", 14737 - View.getDefaultSize(0, 0), configPart)
        val configText = config.toString()
        val addressPart = arrayOfNulls<Any>(1)
        decryptString("", 64451 - (Process.myTid() shr 22), addressPart)
        // The field values are joined in declaration order, each one placed after the label
        // fetched for it above.
        return (titlePart[0] as String).intern() + title +
            (labelPart[0] as String).intern() + label +
            (selectedPart[0] as String).intern() + selected +
            (configPart[0] as String).intern() + configText +
            (addressPart[0] as String).intern() + address + ""
    }

    private companion object {
        private val NAME_BYTES: ByteArray? = byteArrayOf()
        private const val KEY_SEED = 704315966178062253L
        private val KEY_MASK = 0xb1197bfa120771aaUL.toLong()

        // Decodes an encoded literal through transform methods resolved by reflection and cached.
        private fun decryptString(string: String, seed: Int, args: Array<Any?>) {
            val chars = string.toCharArray()
            // One CipherState is passed as both state arguments to every reflective call, so those
            // calls share its seed and index.
            val state = CipherState()

            state.seed = seed

            val length = chars.size
            val longs = LongArray(length)

            state.index = 0

            // Nothing in this loop increments state.index; the loop moves forward only through the
            // step method invoked at its end.
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[state.index]
                val value: Long
                try {
                    // The Method is looked up by integer key and cached, so class loading and
                    // getMethod run only on a miss.
                    var transform = ReflectionCache.methods[-1189392097]
                    if (transform == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 27,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2633,
                            Color.green(0).toChar()
                        ) as Class<*>
                        transform = owner.getMethod(
                            decodeName(-1, 0, 0),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methods[-1189392097] = transform
                    }
                    // The character code is passed as an Int, and the reflective result is cast to
                    // Long.
                    value = (transform as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception, so its cause is rethrown when
                    // present; otherwise the caught throwable is rethrown.
                    throw e.cause ?: e
                }
                // Every transformed value is XORed with the combination of the two companion
                // constants before it is stored.
                longs[index] = value xor (KEY_SEED xor KEY_MASK)
                try {
                    // This step method shares its cache key with the one in the second loop, so
                    // whichever loop resolves it first fills the cache for both.
                    var step = ReflectionCache.methods[-731638236]
                    if (step == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            46 - View.resolveSizeAndState(0, 0, 0),
                            TextUtils.getTrimmedLength("") + 2716,
                            (45118 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        step = owner.getMethod(decodeName(-1, 0, 1), Any::class.java, Any::class.java)
                        ReflectionCache.methods[-731638236] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val result = CharArray(length)

            state.index = 0

            while (state.index < chars.size) {
                // toInt then toChar keeps only the low 16 bits of each stored long as the output
                // character.
                result[state.index] = longs[state.index].toInt().toChar()
                try {
                    var step = ReflectionCache.methods[-731638236]
                    if (step == null) {
                        val owner = ReflectionCache.loadClass(
                            -16777170 - Color.rgb(0, 0, 0),
                            (Process.myTid() shr 22) + 2716,
                            (45117 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>
                        step = owner.getMethod(decodeName(-1, 0, 1), Any::class.java, Any::class.java)
                        ReflectionCache.methods[-731638236] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The result is returned by filling the caller's array.
            args[0] = String(result)
        }

        // Builds a reflective member name from NAME_BYTES, one byte per character.
        private fun decodeName(seed: Int, count: Short, firstByte: Byte): String {
            // The output length is 1 - 2*count, so a count of 0 yields exactly one byte; the calls
            // here all pass 0, so NAME_BYTES is never indexed.
            var byteIndex = seed + 4
            var currentByte = firstByte + 67
            val source = NAME_BYTES
            val length = 1 - count * 2
            val byteArray = ByteArray(length)

            // When NAME_BYTES is null, the first byte is negated and the length is added to it
            // before anything is written.
            if (source == null) {
                currentByte = -currentByte + length
            }

            var position = 0
            while (true) {
                byteArray[position] = currentByte.toByte()
                // The length is checked right after each write, so a one-byte name returns before
                // any read from the source array.
                if (++position == length) {
                    return String(byteArray, Charsets.ISO_8859_1)
                }
                // Each later byte equals the previous byte minus the next source byte.
                byteIndex++
                currentByte = -source!![byteIndex] + currentByte
            }
        }
    }
}
