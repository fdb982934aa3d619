/*
 * GeolocationResult holds a latitude and longitude pair and prints it through toString. The text
 * around the two numbers is built at run time by the companion's decode, not written as literals.
 * decode XORs chars from the shared encoded table, starting at a given offset, with a fixed
 * constant, a mask scaled by position and a key char. The companion's counters are shared mutable
 * state that every decode call rewrites.
 */
package io.unico.sdk.security.ui.dtos

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.security.DecodeCursor
import kotlin.math.sign

data class GeolocationResult(val latitude: Double, val longitude: Double) {
    override fun toString(): String {
        // The output is decoded text, latitude, more decoded text, longitude, then ")". Each
        // decode argument is computed from platform calls.
        return decode(
            (26003 - TextUtils.getTrimmedLength("")).toChar(),
            (ViewConfiguration.getLongPressTimeout() shr 16) + 27,
            (Process.getThreadPriority(0) + 20) shr 6
        ).intern() + latitude + decode(
            (SystemClock.elapsedRealtime().sign + 60108).toChar(),
            View.getDefaultSize(0, 0) + 12,
            TextUtils.indexOf("", '0') + 28
        ).intern() + longitude + ")"
    }

    companion object {
        @Transient
        private var encoded = charArrayOf()
        @Transient
        private var keyMask: Long = 7932018768817289616L
        @Transient
        private var sequenceA: Int = 0;
        @Transient
        private var sequenceB: Int = 1

        // Rebuilds a string from the encoded table, starting at the given offset.
        @JvmStatic
        private fun decode(key: Char, length: Int, offset: Int): String {
            val decodeCursor = DecodeCursor()
            val result = LongArray(length)
            run {
                decodeCursor.index = 0
                while (decodeCursor.index < length) {
                    sequenceA = (sequenceB + 43) % 128
                    val index = sequenceA.let {
                        // For position i, the value is the table char XOR the constant, narrowed
                        // to 16 bits, then XORed with i times the mask and with the key's code. At
                        // i = 0 the mask term is zero.
                        result[decodeCursor.index] = (encoded[offset + decodeCursor.index].code.toLong() xor 0xdb778fd2453c4aaeUL.toLong()).toInt().toChar().code.toLong() xor
                                decodeCursor.index * (0xdb778fd2453c4aaeUL.toLong() xor keyMask) xor
                                key.code.toLong()
                        decodeCursor.index
                    }
                    decodeCursor.index = index + 1
                }
            }
            val data = CharArray(length)
            decodeCursor.index = 0
            while (decodeCursor.index < length) {
                // This pass keeps only each long's low 16 bits as a char.
                data[decodeCursor.index] = result[decodeCursor.index].toInt().toChar()
                decodeCursor.index++
                sequenceB = (sequenceA + 81) % 128
            }
            val string = data.concatToString()
            sequenceB = (sequenceA + 27) % 128
            return string
        }
    }
}
