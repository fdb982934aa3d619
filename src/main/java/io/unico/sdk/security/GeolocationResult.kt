/*
 * Builds a two-entry map from an optional root and an optional device, with each key produced at
 * call time by the private character routine from numbers taken from platform calls. equals,
 * hashCode and toString use the same two fields.
 */
package io.unico.sdk.security

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration

class GeolocationResult(private val root: setRoot?, private val device: getDevice?) {
    companion object {
        /**
         * Seed for the per-character key; decode mixes it with a fixed 64-bit constant and
         * truncates the result to Int.
         */
        private var valueOfKey: Int = -101671163
    }

    /**
     * A null root or device still keeps its entry, with a null value. Each key is interned, so
     * repeated calls share one string instance.
     */
    fun valueOf(): Map<String, Any?> = mapOf(
        decode(
            KeyEvent.normalizeMetaState(0) + 4,
            "",
            Process.getElapsedCpuTime().compareTo(0L) + 3,
            false,
            100 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        ).intern() to root?.valueOf(),
        decode(
            AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 3,
            "",
            6 - (KeyEvent.getMaxKeyCode() shr 16),
            true,
            106 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
        ).intern() to device?.getSecurityResult()
    )

    // Shifts each char by the offset minus the key, rotates the result left by `shift` and optionally reverses it.
    private fun decode(shift: Int, text: String, length: Int, reverse: Boolean, offset: Int): String {
        var source: CharArray = text.toCharArray()
        var decoded: CharArray = CharArray(length)
        for (i in 0 until length) {
            // Yields the same value on every pass, and only the low 32 bits of the mixed value are
            // kept.
            val xorInt = (valueOfKey.toLong() xor 0x3d0aa26af9f09f04).toInt()
            decoded[i] = (offset + source[i].code).toChar()
            // toChar keeps only the low 16 bits, so sums above 0xFFFF and negative results wrap
            // back into the char range.
            decoded[i] = (decoded[i].code - xorInt).toChar()
        }
        // shift must not exceed length, or arraycopy throws. For example, length 5 and shift 2
        // turn ABCDE into CDEAB: copy[0..1] moves to 3..4 and copy[2..4] moves to 0..2.
        if (shift > 0) {
            val copy: CharArray = CharArray(length)
            System.arraycopy(decoded, 0, copy, 0, length)
            System.arraycopy(copy, 0, decoded, length - shift, shift)
            System.arraycopy(copy, shift, decoded, 0, length - shift)
        }
        // Runs after the rotation, so ABCDE with shift 2 ends as BAEDC.
        if (reverse) {
            val reversed: CharArray = CharArray(length)
            for (j in 0 until length)
                reversed[j] = decoded[length - j - 1]
            decoded = reversed
        }
        return String(decoded)
    }

    /**
     * Equal only when both root and device compare equal, with null matching null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeolocationResult) return false

        if (root != other.root) return false
        if (device != other.device) return false

        return true
    }

    /**
     * Uses 0 for a null field and multiplier 31, so objects that are equal always hash alike.
     */
    override fun hashCode(): Int {
        var result = root?.hashCode() ?: 0
        result = 31 * result + (device?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(
            decode(
                Color.green(0) + 8,
                "",
                15 - AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
                false,
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 96
            ).intern()
        )
        // A null root appends the text null, and a null device does the same below.
        sb.append(root.toString())
        sb.append(
            decode(
                Drawable.resolveOpacity(0, 0) + 3,
                "",
                9 - PointF.length(0.0f, 0.0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
                false,
                85 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
            ).intern()
        )
        sb.append(device.toString())
        sb.append("")

        return sb.toString()
    }
}
