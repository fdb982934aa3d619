/*
 * Holds seven nullable device-check flags and renders them as text, where toString alternates each
 * flag's value with a label segment built by the companion's decode helper. Each decode call gets
 * a seed character, a length and a table offset, all computed from Android framework calls with
 * fixed arguments plus constants. The sign helpers reduce numbers to -1, 0 or 1 for those
 * computations.
 */
package io.unico.sdk.security.ui.dtos

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

/**
 * Each flag defaults to false but also accepts null, which toString prints as the word null.
 */
data class DeviceResult(
    val root: Boolean? = false,
    val hook: Boolean? = false,
    val simulator: Boolean? = false,
    val debugger: Boolean? = false,
    val cyanogen: Boolean? = false,
    val potentialRootApps: Boolean? = false,
    val cloakingRoot: Boolean? = false
) {
    /**
     * Emits segments and flags in declaration order; cloakingRoot is joined by string
     * concatenation, which prints it the same way as toString would, and the result always ends
     * with a closing parenthesis.
     */
    override fun toString(): String {
        // Label segments are stored encoded and decoded on demand.
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        return decode(
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                    18 - TextUtils.getCapsMode("", 0, 0),
                    floatSign(TypedValue.complexToFloat(0))
                ) +
                root.toString() +
                decode(
                    (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                    7 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    longSign(SystemClock.elapsedRealtimeNanos()) + 17
                ) +
                hook.toString() +
                decode(
                    Color.red(0).toChar(),
                    11 - MotionEvent.axisFromString(""),
                    Color.red(0) + 25
                ) +
                simulator.toString() +
                decode(
                    (44320 - longSign(packedPositionForChild)).toChar(),
                    floatSign(ViewConfiguration.getScrollFriction()) + 10,
                    37 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ) +
                debugger.toString() +
                decode(
                    (TextUtils.indexOf("", "", 0, 0) + 20619).toChar(),
                    11 - TextUtils.getTrimmedLength(""),
                    47 - ExpandableListView.getPackedPositionChild(0L)
                ) +
                cyanogen.toString() +
                decode(
                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1276).toChar(),
                    ImageFormat.getBitsPerPixel(0) + 21,
                    58 - android.os.Process.getGidForName("")
                ) +
                potentialRootApps.toString() +
                decode(
                    (15466 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                    (ViewConfiguration.getScrollBarSize() shr 8) + 15,
                    79 - KeyEvent.keyCodeFromString("")
                ) +
                cloakingRoot +
                ")"
    }

    companion object {
        private val ENCODED_CHARS = charArrayOf()
        private const val DECODE_KEY = 576108424165097932L
        private const val CHAR_MASK = -0x2488702DBAC3B552L

        /**
         * NaN fails both comparisons, so it yields -1 just like negative input.
         */
        private fun floatSign(value: Float): Int =
            if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * For example, longSign(-5) is -1, longSign(0) is 0 and longSign(9) is 1.
         */
        private fun longSign(value: Long): Int =
            if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Decodes `length` characters of the encoded table starting at `offset`.
        private fun decode(seed: Char, length: Int, offset: Int): String {
            // Needs offset + length within the table, or indexing throws; a negative length throws
            // when the array is created.
            val mixed = LongArray(length)
            var index = 0
            while (index < length) {
                // Converting through Int to Char keeps only the low 16 bits of the masked table
                // value before the index term and the seed are applied.
                mixed[index] = (ENCODED_CHARS[offset + index].code.toLong() xor CHAR_MASK).toInt().toChar().code.toLong() xor
                        (index * (CHAR_MASK xor DECODE_KEY)) xor
                        seed.code.toLong()
                index++
            }
            val chars = CharArray(length)
            index = 0
            while (index < length) {
                // Narrowing to Char again drops every bit above the low 16 that the index term
                // contributed.
                chars[index] = mixed[index].toInt().toChar()
                index++
            }
            // Interning returns one shared instance for equal segment text.
            return (String(chars) as java.lang.String).intern()
        }
    }
}
