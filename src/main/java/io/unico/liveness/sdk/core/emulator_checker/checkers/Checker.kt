package io.unico.liveness.sdk.core.emulator_checker.checkers

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo

/** One test for an emulator: whether it matched, and the values that it looked at. */
interface Checker {
    fun check(characteristics: CameraCharacteristics?, cameraInfo: Camera2CameraInfo?): Pair<Boolean, Map<String, String>>
}
