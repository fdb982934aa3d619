/*
 * Holds two nullable security check flags and renders them as text by joining a decoded prefix,
 * the app signature flag, a decoded separator and the installer flag.
 */
package io.unico.sdk.security.ui.dtos

import android.view.View
import android.view.ViewConfiguration

data class ApplicationResult(
    val appSignature: Boolean? = false,
    val installer: Boolean? = false
) {
    override fun toString(): String {
        val prefix = decode("", 28429 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern()
        // combineMeasuredStates(0, 0) ORs two zero states, so the step passed here is 2213.
        val separator = decode("", 2213 - View.combineMeasuredStates(0, 0)).intern()
        return prefix + appSignature.toString() + separator + installer + ""
    }

    private companion object {
        private const val KEY = 62428092539930449L
        private const val MASK = -0x4bf7576a939f2ac8L

        // Each char is XORed with its index times the step and with the masked key.
        private fun decode(encoded: String, step: Int): String {
            val chars = encoded.toCharArray()
            val mixed = LongArray(chars.size)
            for (index in chars.indices) {
                mixed[index] = chars[index].code.toLong() xor (index.toLong() * step) xor (KEY xor MASK)
            }
            val result = CharArray(chars.size)
            for (index in chars.indices) {
                // Only the low 16 bits survive the toChar conversion, so running decode twice with
                // the same step returns the input.
                result[index] = mixed[index].toInt().toChar()
            }
            return String(result)
        }
    }
}
