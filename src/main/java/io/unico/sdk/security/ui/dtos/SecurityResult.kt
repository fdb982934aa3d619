/*
 * Holds the outcome of device and application security checks together with a device id and
 * package name, and mirrors the individual flags as mutable properties. The constructor stores the
 * two result objects, and init then copies their flags into the properties, so later reads see the
 * values at construction time unless the properties are reassigned. toString builds four labels
 * through the private decode helper and concatenates them with the constructor values.
 */
package io.unico.sdk.security.ui.dtos

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

data class SecurityResult(val device: DeviceResult,
                     val application: ApplicationResult,
                     val deviceId: String,
                     val devicePackage: String) {
    /**
     * These start as false, but init overwrites each one: seven come from device and two from
     * application, so a null in the source becomes null here.
     */
    var root: Boolean? = false
    var hook: Boolean? = false
    var simulator: Boolean? = false
    var debugger: Boolean? = false
    var cyanogen: Boolean? = false
    var potentialRootApps: Boolean? = false
    var cloakingRoot: Boolean? = false
    var appSignature: Boolean? = false
    var installer: Boolean? = false

    init {
        this.root = device.root
        this.hook = device.hook
        this.simulator = device.simulator
        this.debugger = device.debugger
        this.cyanogen = device.cyanogen
        this.potentialRootApps = device.potentialRootApps
        this.cloakingRoot = device.cloakingRoot
        this.appSignature = application.appSignature
        this.installer = application.installer
    }

    /**
     * Each label is built by decode and interned, then the labels are joined with device,
     * application, deviceId and devicePackage in constructor order, ending with ")".
     */
    override fun toString(): String {
        val prefix = decode(
            signum(ExpandableListView.getPackedPositionForGroup(0)).toChar(),
            22 - TextUtils.indexOf("", "", 0, 0),
            signum(ExpandableListView.getPackedPositionForGroup(0))
        ).intern()
        val applicationLabel = decode(
            ((Process.myTid() shr 22) + 51991).toChar(),
            14 - View.getDefaultSize(0, 0),
            22 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        ).intern()
        val deviceIdLabel = decode(
            (Process.getGidForName("") + 31470).toChar(),
            11 - KeyEvent.keyCodeFromString(""),
            37 - signum(ViewConfiguration.getZoomControlsTimeout())
        ).intern()
        val devicePackageLabel = decode(
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            Color.red(0) + 16,
            signum(ViewConfiguration.getZoomControlsTimeout()) + 46
        ).intern()
        return prefix + device + applicationLabel + application + deviceIdLabel + deviceId +
                devicePackageLabel + devicePackage + ")"
    }

    private companion object {
        private val key = charArrayOf()
        /**
         * Only the combination mask xor seed is used, as the per-index step inside decode.
         */
        private const val seed = -1791293648044188399L
        private val mask = 0xdb778fd2453c4aaeuL.toLong()

        /**
         * Reduces a Long to its sign, for example -5 gives -1, 0 gives 0 and 7 gives 1.
         */
        private fun signum(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Decodes `length` characters of the key table starting at `offset`.
        private fun decode(c: Char, length: Int, offset: Int): String {
            // Each entry XORs the key character with mask, narrows the result to a Char, then XORs
            // in index times (mask xor seed) and the code of c.
            val j = LongArray(length)
            var index = 0
            while (index < length) {
                j[index] = (key[offset + index].code.toLong() xor mask).toInt().toChar().code.toLong() xor
                        (index * (mask xor seed)) xor c.code.toLong()
                index++
            }

            val chars = CharArray(length)
            index = 0
            while (index < length) {
                // Narrowing to Int and then to Char keeps only the low 16 bits of each computed
                // Long.
                chars[index] = j[index].toInt().toChar()
                index++
            }
            return String(chars)
        }
    }
}
