package io.unico.liveness.sdk.screens.presentation

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.view.View
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.emulator_checker.EmulatorChecker
import io.unico.liveness.sdk.core.emulator_checker.EmulatorCheckerImpl
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.databinding.ActivityActionBinding
import io.unico.liveness.sdk.logging.JournalEntry
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.media.ImageCapture
import io.unico.liveness.sdk.screens.ResolutionHelper
import io.unico.liveness.sdk.system.DeviceInfo
import io.unico.liveness.sdk.system.FileHelper
import io.unico.liveness.sdk.utils.gson
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The CameraX presenter of the liveness screen: the preview goes to the PreviewView, and the
 * frames of an image analysis go through PodiumImageAnalyzer to the ImageCapture, which records
 * the videos. The camera session itself is opened by openCameraSession.
 */
internal class LivenessXPresenter private constructor(
    livenessView: LivenessMVPContract.View,
    internal val coroutineScope: CoroutineScope,
    private val emulatorChecker: EmulatorChecker = EmulatorCheckerImpl(),
    internal val config: OzConfig = OzLivenessSDK.getConfig()
) : BasePresenter(livenessView, coroutineScope, config) {

    companion object {
        fun create(
            livenessView: LivenessMVPContract.View,
            coroutineScope: CoroutineScope
        ): LivenessXPresenter {
            return LivenessXPresenter(livenessView, coroutineScope)
        }
    }

    @Volatile
    override var shutDowned = false

    // CameraX chooses the preview's size itself, so none is known here.
    override val previewSize: Size? = null

    internal var defaultCaptureSize: Size = ResolutionHelper.getOptimalVideoSize(null, config.resolution)

    internal val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    internal val imageCapture = lazy {
        ImageCapture(videoSize.width, videoSize.height, config, true, onImageAvailableListener)
    }

    private var videoRecorder: ImageCapture.Recorder? = null

    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null

    override fun bind(binding: ActivityActionBinding, context: Context) {
        binding.preview.visibility = View.GONE
        binding.previewX.visibility = View.VISIBLE
        binding.previewX.rotation = config.previewRotation?.toFloat() ?: 0f
        if (shutDowned) return
        val startLivenessCheckTime = System.currentTimeMillis()
        val future = ProcessCameraProvider.getInstance(context).also { cameraProviderFuture = it }
        coroutineScope.launch(CoroutineExceptionHandler { _, e -> onError(e) }) {
            openCameraSession(context, startLivenessCheckTime, future, binding.previewX)
        }
    }

    /** False, with the screen shut down, when no camera faces the configured way. */
    internal fun checkCamera(cameras: List<Camera2CameraInfo>): Boolean {
        OzLogger.log("OzLivenessSDK", "check camera")
        val lensFacing = if (config.useMainCamera) {
            CameraCharacteristics.LENS_FACING_BACK
        } else {
            CameraCharacteristics.LENS_FACING_FRONT
        }
        if (cameras.any { it.getCameraCharacteristic(CameraCharacteristics.LENS_FACING) == lensFacing }) return true
        livenessView.shutDown(if (config.useMainCamera) 9 else 8)
        return false
    }

    internal fun observeCamera(cameraInfo: Camera2CameraInfo) {
        val (isEmulator, hashes) = emulatorChecker.check(null, cameraInfo, OzLogger)
        if (isEmulator) {
            OzLogger.logJournal(
                JournalEntry.Event.EMULATOR_CHECKER,
                JournalEntry.Context(payload = gson.toJson(hashes), phoneInfo = DeviceInfo.phoneInfo)
            )
        }
    }

    override fun stopLiveness() {
        try {
            cameraProviderFuture?.takeIf { it.isDone }?.get()?.unbindAll()
        } catch (e: Exception) {
            OzLogger.log("OzLivenessSDK", "exception in onStop: ${e.message}")
        }
    }

    override fun startRecording() {
        if (videoRecorder != null) return
        val startAt = System.currentTimeMillis()
        val file = FileHelper.initFile(CoreInternal.context, "${UUID.randomUUID()}.mp4")
        videoFile = file
        videoRecorder = imageCapture.value.recordVideo(file, config.bitrate, 30, orientation.value, this)
        logRecordStarted(startAt)
    }

    override fun stopRecording(isCancel: Boolean, message: String?) {
        val recorder = videoRecorder ?: return
        if (isCancel) livenessInspector?.cancel()
        videoRecorder = null
        runCatching { recorder.release() }
        logRecordFinished(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        listOf(
            { if (imageCapture.isInitialized()) imageCapture.value.release() },
            { cameraExecutor.shutdown() }
        ).forEach {
            try {
                it()
            } catch (e: Exception) {
                OzLogger.log("OzLivenessSDK", "exception in onDestroy: ${e.message}")
            }
        }
    }
}
