/*
 * Flags a likely emulator from the system properties printed by the getprop command, and ignores
 * both camera arguments. check keeps only properties named in the companion tables and returns
 * them as the map. An IOException from starting the process propagates to the caller.
 */
package io.unico.liveness.sdk.core.emulator_checker.checkers

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import java.io.IOException

class RuntimeParametersChecker : Checker {

    @Throws(IOException::class)
    override fun check(
        characteristics: CameraCharacteristics?,
        cameraInfo: Camera2CameraInfo?
    ): Pair<Boolean, Map<String, String>> {
        val process: Process = Runtime.getRuntime().exec("getprop")
        val tags = try {
            process.inputStream.bufferedReader().use { reader ->
            return@use reader.readLines().mapNotNull { line ->
                val split: List<String> = line.split(":")
                if (split.size > 1) {
                    val key = split[0]
                    val value = split[1]
                    if (SUSPICIOUS_TAGS.contains(key) || SUSPICIOUS_VALUES.keys.contains(key)) {
                        key to value
                    } else {
                        null
                    }
                } else {
                    null
                }
            }.toMap()
        }
        } finally {
            // Runs whether reading succeeds or throws, so the child process is not left running.
            process.destroy()
        }
        // trim drops the leading space, so " [0]" matches "[0]"; for duplicate keys toMap keeps
        // the last value.
        return tags.any { (key, value) ->
            SUSPICIOUS_TAGS.contains(key) || SUSPICIOUS_VALUES[key] == value.trim()
        } to tags
    }

    companion object {
        private val SUSPICIOUS_TAGS = setOf(
            "[qemu.sf.fake_camera]",
            "[ro.kernel.qemu.avd_name]"
        )
        private val SUSPICIOUS_VALUES = hashMapOf(
            "[ro.debuggable]" to "[1]",
            "[ro.secure]" to "[0]",
            "[ro.build.characteristics]" to "[emulator]",
            "[ro.product.build.tags]" to "[dev-keys]",
            "[ro.build.type]" to "[userdebug]",
            "[ro.build.user]" to "[android-build]",
        )
    }
}
