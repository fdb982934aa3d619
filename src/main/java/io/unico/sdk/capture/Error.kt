package io.unico.sdk.capture

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector

object Error {
    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference(lensFacing : Int) : CameraSelector {
        // The filter does not remove any cameras. It only reorders those that match the requested
        // lens facing.
        return CameraSelector.Builder().requireLensFacing(lensFacing).addCameraFilter(::sortByHardwareLevel).build()
    }

    // Ordena as câmeras do maior para o menor nível de hardware suportado.
    private fun sortByHardwareLevel(cameraInfos : List<CameraInfo>) : List<CameraInfo> {
        // The lambda names its parameters in swapped order (y first, then x), so compareValues(x,
        // y) sorts from the highest to the lowest integer value of the level. A null
        // characteristic counts as the lowest, so it ends up last. Cameras with equal levels keep
        // their original order.
        return cameraInfos
            .map { Pair(it, Camera2CameraInfo.from(it)) }
            .sortedWith { (_, y), (_, x) ->
                compareValues(
                    x.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL),
                    y.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                )
            }
            .map { (camInfo, _) -> camInfo }
    }
}
