/*
 * Flags a likely emulator when the camera lacks any of a fixed set of sensor characteristics. The
 * CameraCharacteristics argument is consulted first, and the CameraX Camera2CameraInfo only when
 * it is null. The returned map is always empty.
 */
package io.unico.liveness.sdk.core.emulator_checker.checkers

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo

class MissingCameraCharacteristicsChecker : Checker {

    override fun check(
        characteristics: CameraCharacteristics?,
        cameraInfo: Camera2CameraInfo?
    ): Pair<Boolean, Map<String, String>> {
        // Report true if any key is missing: we are on an emulator
        if (characteristics != null) {
            return expectedCharacteristics.any { characteristics.get(it) == null } to mapOf()
        }
        // Fallback path, reached only when characteristics is null.
        if (cameraInfo != null) {
            return expectedCharacteristics.any { cameraInfo.getCameraCharacteristic(it) == null } to mapOf()
        }
        // With neither source available nothing can be checked, so the result is false rather than
        // a detection.
        return false to mapOf()
    }

    companion object {
        private val expectedCharacteristics: List<CameraCharacteristics.Key<*>> =
            listOf(
                CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN,
                CameraCharacteristics.SENSOR_COLOR_TRANSFORM1,
                CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE,
                CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION,
                CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE,
                CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL,
                CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY
            )
    }
}
