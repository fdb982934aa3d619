/*
 * Opens the liveness camera session on the presenter. It fetches the CameraX provider off the
 * calling thread and stops early if checkCamera rejects the camera list. It then builds a preview
 * and a YUV image-analysis use case and picks a capture size from the YUV output sizes of the
 * first camera facing the chosen way. Finally it binds both use cases to the view's lifecycle,
 * records sensor orientation, logs camera characteristics and starts observeCamera. It writes
 * defaultCaptureSize, videoSize and orientation on the presenter.
 */
package io.unico.liveness.sdk.screens.presentation

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfigurationMap
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import io.unico.liveness.sdk.media.ImageHandler
import io.unico.liveness.sdk.screens.ResolutionHelper
import io.unico.liveness.sdk.utils.reversed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun LivenessXPresenter.openCameraSession(
    context: Context,
    startLivenessCheckTime: Long,
    cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    previewView: PreviewView
) {
    // cameraProviderFuture.get() blocks until the provider is ready, so running it on
    // Dispatchers.IO keeps that wait off the caller's thread.
    val cameraProvider = withContext(Dispatchers.IO) {
        cameraProviderFuture.get()
    }
    val camera2CameraInfoList = cameraProvider.availableCameraInfos
        .asSequence()
        .map { cameraInfo ->
            Camera2CameraInfo.from(cameraInfo)
        }.toList()
    // When checkCamera returns false, nothing is built or bound and the function simply returns.
    if (!checkCamera(camera2CameraInfoList)) return

    val previewBuilder = Preview.Builder()
    val preview =
        previewBuilder.build().apply { setSurfaceProvider(previewView.surfaceProvider) }


    val cameraSelector =
        if (config.useMainCamera) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA

    val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    // Characteristics are queried id by id until the first camera whose LENS_FACING equals the
    // selector's lens facing, so the size below comes from that camera only.
    val cameraId = cameraManager.cameraIdList.firstOrNull { id ->
        val chars = cameraManager.getCameraCharacteristics(id)
        chars.get(CameraCharacteristics.LENS_FACING) == cameraSelector.lensFacing
    }


    // If no id matches, defaultCaptureSize keeps whatever value it already held.
    if (cameraId != null) {
        val chars = cameraManager.getCameraCharacteristics(cameraId)
        val map: StreamConfigurationMap? =
            chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // This is null when the stream configuration map is missing, and it is passed to the
        // helper unchanged.
        val availableResolutions =
            map?.getOutputSizes(
                ImageFormat.YUV_420_888
            )
        defaultCaptureSize = ResolutionHelper.getOptimalVideoSize(
            availableResolutions,
            config.resolution
        )
    }

    videoSize = defaultCaptureSize

    // KEEP_ONLY_LATEST drops frames while the analyzer is busy, so the analyzer only ever sees the
    // newest frame.
    val imageAnalysis = ImageAnalysis.Builder()
        .setTargetResolution(defaultCaptureSize.reversed())
        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build().apply {
            setAnalyzer(cameraExecutor, PodiumImageAnalyzer(imageCapture.value))
        }

    try {
        // All earlier use cases are unbound before binding, so a repeated call rebinds from a
        // clean state.
        cameraProvider.unbindAll()
        // A failed LifecycleOwner cast or bind error throws here, and the catch below turns it
        // into a shutdown.
        val camera = cameraProvider.bindToLifecycle(
            livenessView as LifecycleOwner,
            cameraSelector,
            preview,
            imageAnalysis
        )
        // Orientation is updated only when some Orientation value equals the sensor rotation in
        // degrees; otherwise the previous value stays.
        ImageHandler.Orientation.values().find { orientation ->
            orientation.value == camera.cameraInfo.sensorRotationDegrees
        }?.let {
            orientation = it
        }
        val cameraInfo = Camera2CameraInfo.from(camera.cameraInfo)
        val map: StreamConfigurationMap =
            cameraInfo.getCameraCharacteristic(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
        val sizes = map.getOutputSizes(ImageFormat.YUV_420_888)
        // This size is recomputed from the bound camera for logging only and is not written back
        // to videoSize.
        val size = ResolutionHelper.getOptimalVideoSize(sizes, config.resolution)
        val sensorSize = cameraInfo.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        val focalLength =
            cameraInfo.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        logCameraCharacteristics(
            context = context,
            sensorOrientation = camera.cameraInfo.sensorRotationDegrees,
            sensorSize = sensorSize,
            focalLengths = focalLength,
            videoSize = size,
            outputSizes = sizes,
            cameraXEnabled = true,
            time = startLivenessCheckTime
        )
        // observeCamera runs in its own IO coroutine, so this function returns without waiting for
        // it.
        coroutineScope.launch(Dispatchers.IO) {
            observeCamera(cameraInfo)
        }
    } catch (e: Exception) {
        // Any exception in binding or reading characteristics, including the !! above, ends the
        // session with code 5.
        livenessView.shutDown(5, null, "Camera session configuration failed")
    }
}
