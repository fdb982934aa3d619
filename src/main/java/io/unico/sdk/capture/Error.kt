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
        // y) sorts from the most to the least capable level. A null
        // characteristic counts as the lowest, so it ends up last. Cameras with equal levels keep
        // their original order.
        return cameraInfos
            .map { Pair(it, Camera2CameraInfo.from(it)) }
            .sortedWith { (_, y), (_, x) ->
                compareValues(
                    hardwareLevelRank(x.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)),
                    hardwareLevelRank(y.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL))
                )
            }
            .map { (camInfo, _) -> camInfo }
    }

    // Posição do nível na ordem de capacidade, do menor para o maior.
    private fun hardwareLevelRank(level : Int?) : Int? {
        if (level == null) return null
        return listOf(
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
        ).indexOf(level)
    }
}
