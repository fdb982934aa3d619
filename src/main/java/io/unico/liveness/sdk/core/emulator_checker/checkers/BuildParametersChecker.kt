/*
 * Flags a likely emulator from the device's build constants alone, and ignores both camera
 * arguments. check reads seven Build fields, then tests five rule groups in a fixed order and
 * returns true at the first match; the companion lists feed the third and fifth groups. Whatever
 * the verdict, the second element is the same map of all seven raw values, so callers get the
 * evidence either way.
 */
package io.unico.liveness.sdk.core.emulator_checker.checkers

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import androidx.camera.camera2.interop.Camera2CameraInfo

class BuildParametersChecker : Checker {

    override fun check(
        characteristics: CameraCharacteristics?,
        cameraInfo: Camera2CameraInfo?
    ): Pair<Boolean, Map<String, String>> {
        val brand = Build.BRAND
        val device = Build.DEVICE
        val fingerprint = Build.FINGERPRINT
        val hardware = Build.HARDWARE
        val model = Build.MODEL
        val manufacture = Build.MANUFACTURER
        val product = Build.PRODUCT
        // Both must start with "generic": a brand of "generic_x86" with a device of "walleye" does
        // not trigger here, though its fingerprint may still trigger the next rule.
        if (brand.startsWith("generic") && device.startsWith("generic")) {
            return true to mapOf(
                "brand" to brand,
                "device" to device,
                "fingerprint" to fingerprint,
                "hardware" to hardware,
                "model" to model,
                "manufacture" to manufacture,
                "product" to product,
            )
        }
        // A fingerprint ending in "/dev-keys", such as one ending "userdebug/dev-keys", counts as
        // emulated here whatever the other fields hold.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.endsWith(
                "/dev-keys"
            )
        ) {
            return true to mapOf(
                "brand" to brand,
                "device" to device,
                "fingerprint" to fingerprint,
                "hardware" to hardware,
                "model" to model,
                "manufacture" to manufacture,
                "product" to product,
            )
        }
        // These substring tests are case-sensitive, so a model "Emulator X" matches but "emulator
        // x" does not.
        if (hardwares.any { hardware.contains(it) } || models.any { model.contains(it) }) {
            return true to mapOf(
                "brand" to brand,
                "device" to device,
                "fingerprint" to fingerprint,
                "hardware" to hardware,
                "model" to model,
                "manufacture" to manufacture,
                "product" to product,
            )
        }
        if (manufacture.contains("Genymotion")) {
            return true to mapOf(
                "brand" to brand,
                "device" to device,
                "fingerprint" to fingerprint,
                "hardware" to hardware,
                "model" to model,
                "manufacture" to manufacture,
                "product" to product,
            )
        }
        // Matching uses contains, so the entry "sdk" alone matches any product containing it, such
        // as "sdk_gphone64_arm64" or "mysdkphone".
        if (products.any { product.contains(it) }) {
            return true to mapOf(
                "brand" to brand,
                "device" to device,
                "fingerprint" to fingerprint,
                "hardware" to hardware,
                "model" to model,
                "manufacture" to manufacture,
                "product" to product,
            )
        }
        // Reached only when no rule matched; the false verdict still carries the same seven
        // values.
        return false to mapOf(
            "brand" to brand,
            "device" to device,
            "fingerprint" to fingerprint,
            "hardware" to hardware,
            "model" to model,
            "manufacture" to manufacture,
            "product" to product,
        )
    }

    /**
     * These lists are private and read only by check, and each entry is matched as a substring
     * rather than an exact value.
     */
    companion object {
        private val hardwares = listOf(
            "goldfish",
            "ranchu"
        )

        private val models = listOf(
            "google_sdk",
            "Emulator",
            "Android SDK built for x86",
        )

        private val products = listOf(
            "sdk_google",
            "google_sdk",
            "sdk",
            "sdk_x86",
            "sdk_gphone64_arm64",
            "vbox86p",
            "emulator",
            "simulator"
        )
    }
}
