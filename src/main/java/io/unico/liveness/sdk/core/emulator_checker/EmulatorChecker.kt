package io.unico.liveness.sdk.core.emulator_checker

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import io.unico.liveness.sdk.logging.OzLogger

/** Tells whether the check runs on an emulator, with the values that gave it away. */
interface EmulatorChecker {
    fun check(characteristics: CameraCharacteristics?, cameraInfo: Camera2CameraInfo?, logger: OzLogger): Pair<Boolean, Map<String, String>>
}
