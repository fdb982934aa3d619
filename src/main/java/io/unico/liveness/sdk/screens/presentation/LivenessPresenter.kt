/*
 * Runs the camera side of a liveness check with Camera2. setupCamera picks the front or back
 * camera and chooses video and preview sizes, orientation and frame rate. bind then attaches a
 * TextureView, and opening the camera builds one capture session. That session feeds the preview,
 * an ImageCapture analysis surface and, outside image capture mode, a persistent MediaRecorder
 * surface. Recording either hands frames to an ImageCapture recorder or re-issues the repeating
 * request with the recorder surface added. Calls must go setupCamera, bind, startRecording and
 * stopRecording, then stopLiveness or onDestroy. Camera callbacks run on a private HandlerThread.
 */
package io.unico.liveness.sdk.screens.presentation

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaRecorder
import android.os.FileObserver
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.emulator_checker.EmulatorChecker
import io.unico.liveness.sdk.core.emulator_checker.EmulatorCheckerImpl
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.databinding.ActivityActionBinding
import io.unico.liveness.sdk.logging.JournalEntry
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.media.ImageCapture
import io.unico.liveness.sdk.media.ImageHandler
import io.unico.liveness.sdk.screens.ResolutionHelper
import io.unico.liveness.sdk.system.DeviceInfo
import io.unico.liveness.sdk.system.FileHelper
import io.unico.liveness.sdk.system.PreferencesHelper
import io.unico.liveness.sdk.utils.gson
import io.unico.liveness.sdk.utils.reversed
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Instances come only from create, which fills the emulator checker and config with their
 * defaults, so tests can swap them only through the constructor.
 */
internal class LivenessPresenter private constructor(
    livenessView: LivenessMVPContract.View,
    coroutineScope: CoroutineScope,
    private val emulatorChecker: EmulatorChecker = EmulatorCheckerImpl(),
    private val config: OzConfig = OzLivenessSDK.getConfig()
) : BasePresenter(livenessView, coroutineScope, config) {

    companion object {
        fun create(
            livenessView: LivenessMVPContract.View,
            coroutineScope: CoroutineScope
        ): LivenessPresenter {
            return LivenessPresenter(livenessView, coroutineScope)
        }
    }

    /**
     * The emulator check runs in runnerScope. The SupervisorJob keeps one failing child from
     * cancelling the scope, and onDestroy cancels the whole scope.
     */
    private var supervisorJob = SupervisorJob()
    private var runnerScope = CoroutineScope(Dispatchers.IO + supervisorJob)

    /**
     * A persistent input surface that can be given to several MediaRecorder instances in turn. The
     * throwaway recorder writes to /dev/null and is released at once, so the surface is configured
     * before the capture session is built. It must never be touched in image capture mode; the
     * first read throws there.
     */
    private val mediaRecorderSurface = lazy {
        if (useImageCapture) throw IllegalStateException()
        MediaCodec.createPersistentInputSurface().also {
            createMediaRecorder(it, "/dev/null").apply {
                prepare()
                release()
            }
        }
    }
    /**
     * In image capture mode this single reader both analyses frames and records video, so it takes
     * the full video size. Otherwise it only analyses frames, at analyzeFromVideoSize.
     */
    private val imageCapture = lazy {
        val size = if (useImageCapture) videoSize else analyzeFromVideoSize
        ImageCapture(
            size.width,
            size.height,
            config,
            true,
            onImageAvailableListener
        )
    }
    /**
     * Set only in image capture mode, while a recording is running.
     */
    private var videoRecorder: ImageCapture.Recorder? = null

    private val imageHandler = ImageHandler()
    /**
     * Guards startRecording and stopRecording so that repeated calls do nothing until the state
     * flips.
     */
    private val isRecording = AtomicBoolean(false)
    /**
     * Re-read on every access. The camera error callback can persist the fatal-device flag, which
     * switches later sessions to the image capture path.
     */
    private val useImageCapture: Boolean
        get() = config.disallowMultipleOutputs ||
            PreferencesHelper.getBoolean("io.unico.liveness.sdk.KEY_FATAL_DEVICE")

    /**
     * Volatile because openCamera reads it on a different thread from the one that sets it.
     */
    @Volatile
    override var shutDowned = false

    /**
     * elapsedRealtime at the moment the session is configured and streaming starts; zero until
     * then.
     */
    var cameraStartedAt = 0L

    private lateinit var cameraManager: CameraManager

    private var cameraId: String? = null

    private var cameraDevice: CameraDevice? = null

    private var session: CameraCaptureSession? = null

    override var previewSize: Size? = null

    private lateinit var previewSurface: Surface

    private var cameraThread: HandlerThread? = null

    private var cameraHandler: Handler? = null

    private var fpsRange: Range<Int>? = null

    private var mediaRecorder: MediaRecorder? = null

    private var fileObserver: FileObserver? = null

    /**
     * Returns the lazy value only if it was already created, so cleanup never builds a surface or
     * reader just to release it. It also keeps onDestroy clear of the throwing initializer of
     * mediaRecorderSurface.
     */
    private fun <T : Any> Lazy<T>.getInitializedValue(): T? = if (isInitialized()) value else null

    /**
     * The background thread must exist before checkCamera, because the camera callbacks opened
     * later post to cameraHandler.
     */
    override fun setupCamera(context: Context) {
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        startBackgroundThread()
        checkCamera(context)
    }

    /**
     * Aborts pending captures before closing the device, then joins the camera thread. Any
     * exception is only logged.
     */
    override fun stopLiveness() {
        try {
            session?.abortCaptures()
            cameraDevice?.close()
            cameraDevice = null
            stopBackgroundThread()
        } catch (e: Exception) {
            OzLogger.log("OzLivenessSDK", "exception in onStop: ${e.message}")
        }
    }

    /**
     * Picks the first camera whose lens facing matches config.useMainCamera and derives every size
     * the session needs from it. The view is shut down when no such camera exists.
     */
    private fun checkCamera(context: Context) {
        val mgr = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            OzLogger.log("OzLivenessSDK", "check camera")
            val lensFacing = if (config.useMainCamera) {
                CameraCharacteristics.LENS_FACING_BACK
            } else {
                CameraCharacteristics.LENS_FACING_FRONT
            }
            cameraManager.cameraIdList.asSequence()
                .map {
                    it to cameraManager.getCameraCharacteristics(
                        it
                    )
                }
                .firstOrNull { (_, characteristics) ->
                    val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                    facing == lensFacing
                }?.let { (id, characteristics) ->
                    cameraId = id
                    // Sensor orientation defaults to 90 when the characteristic is missing.
                    // config.orientation, when set, overrides it in the lookup of the Orientation
                    // entry.
                    val orientation: Int =
                        characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
                    val imageOrientation = ImageHandler.Orientation.values()
                        .firstOrNull { it.value == (config.orientation ?: orientation) }
                    // If no Orientation entry matches, the previous orientation stays and the view
                    // is shut down further below.
                    imageOrientation?.let { this.orientation = it }
                    val windowRotation = mgr.defaultDisplay.rotation
                    val swappedDimensions = ResolutionHelper.needSwapDimensions(
                        orientation,
                        windowRotation
                    )
                    // When the helper reports swapped dimensions, display width and height are
                    // exchanged. A 1080x2340 display then asks for a 2340x1080 preview.
                    val rotatedPreviewWidth = if (!swappedDimensions) {
                        context.resources.displayMetrics.widthPixels
                    } else {
                        context.resources.displayMetrics.heightPixels
                    }
                    val rotatedPreviewHeight = if (!swappedDimensions) {
                        context.resources.displayMetrics.heightPixels
                    } else {
                        context.resources.displayMetrics.widthPixels
                    }
                    val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                    // Image capture mode records through an ImageReader, so sizes are queried for
                    // whichever class will actually receive video frames.
                    val videoDestination =
                        if (useImageCapture) ImageReader::class.java else MediaRecorder::class.java
                    // fall back to YUV sizes when the destination reports none
                    val sizes = map.getOutputSizes(videoDestination)?.takeIf { it.isNotEmpty() }
                        ?: map.getOutputSizes(ImageFormat.YUV_420_888)
                    // Taken from the destination's sizes, or the YUV fallback, matched against
                    // config.resolution.
                    videoSize = ResolutionHelper.getOptimalVideoSize(sizes, config.resolution)
                    previewSize = ResolutionHelper.getOptimalPreviewSize(
                        map.getOutputSizes(SurfaceTexture::class.java)!!,
                        rotatedPreviewWidth,
                        rotatedPreviewHeight
                    )
                    // Only the R0 orientation replaces previewSize with its reversed form.
                    if (imageOrientation == ImageHandler.Orientation.R0) {
                        previewSize = previewSize?.reversed()
                    }
                    // ranges with the highest upper bound come first
                    fpsRange = characteristics
                        .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                        ?.asSequence()
                        ?.filter { it.upper <= 30 }
                        ?.groupBy { it.upper }
                        ?.asSequence()
                        ?.sortedByDescending { it.key }
                        ?.map { it.value }
                        ?.flatten()
                        ?.firstOrNull()
                    val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                    val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    logCameraCharacteristics(
                        context,
                        orientation,
                        sensorSize,
                        focalLengths,
                        videoSize,
                        sizes,
                        false
                    )
                    // The camera setup above still completes; the shutdown request only follows
                    // it.
                    if (imageOrientation == null) {
                        livenessView.shutDown(10)
                    }
                    // The emulator check runs off the caller's thread and only writes a journal
                    // entry. It does not stop the flow.
                    runnerScope.launch(Dispatchers.IO) {
                        val (isEmulator, hashes) = emulatorChecker.check(
                            characteristics,
                            null,
                            OzLogger
                        )
                        if (isEmulator) {
                            OzLogger.logJournal(
                                JournalEntry.Event.EMULATOR_CHECKER,
                                JournalEntry.Context(
                                    payload = gson.toJson(hashes),
                                    phoneInfo = DeviceInfo.phoneInfo
                                )
                            )
                        }

                    }

                    // Leaves checkCamera once a matching camera is set up, so the run block below
                    // only runs when no camera has the requested facing.
                    return
                } ?: run {
                // The codes sent to the view differ by which lens facing was asked for.
                if (config.useMainCamera) livenessView.shutDown(9) else livenessView.shutDown(
                    8
                )
            }
        } catch (e: Exception) {
            // Exceptions from CameraManager or the characteristics lookups are passed to the
            // shared onError.
            onError(e)
        }
    }

    /**
     * Swaps the preview views and sizes the TextureView from previewSize computed in checkCamera,
     * so setupCamera must run first.
     */
    override fun bind(binding: ActivityActionBinding, context: Context) {
        binding.previewX.visibility  = View.GONE
        binding.preview.visibility = View.VISIBLE
        previewSize?.let { binding.preview.setAspectRatio(it.height, it.width) }
        binding.preview.rotation = OzLivenessSDK.getConfig().previewRotation?.toFloat() ?: 0f
        // Returning true from onSurfaceTextureDestroyed lets the TextureView release its texture
        // itself.
        val surfaceCallback = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                openCamera(texture, context)
            }
            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
        binding.preview.surfaceTextureListener = surfaceCallback
        // A texture that is already available fires no callback, so the callback is invoked
        // directly to open the camera anyway.
        binding.preview.run { if (isAvailable) surfaceTexture else null }?.also {
            surfaceCallback.onSurfaceTextureAvailable(it, binding.preview.width, binding.preview.height)
        }
    }

    /**
     * cameraId must have been set by checkCamera, or the non-null assertion throws. Every callback
     * below runs on cameraHandler.
     */
    private fun openCamera(previewSurfaceTexture: SurfaceTexture, context: Context) {
        if (shutDowned) return
        cameraManager.openCamera(cameraId!!, object : CameraDevice.StateCallback() {

            override fun onOpened(device: CameraDevice) {
                cameraDevice = device
                try {
                    // Session surfaces are fixed here. Later repeating requests may target only
                    // these surfaces, which is why the recorder surface joins the session up front
                    // even before any recording.
                    device.createCaptureSession(
                        initAndCollectSurfaces(previewSurfaceTexture),
                        object : CameraCaptureSession.StateCallback() {
                            override fun onConfigureFailed(failedSession: CameraCaptureSession) {
                                val errorMessage = "Camera ${device.id} session configuration failed"
                                OzLogger.log("OzLivenessSDK", errorMessage)
                                livenessView.shutDown(5, null, errorMessage)
                            }

                            // Streaming starts without the recorder target; startRecording adds it
                            // later by replacing the repeating request.
                            override fun onConfigured(configuredSession: CameraCaptureSession) {
                                session = configuredSession
                                startCaptureRequest(configuredSession, false)
                                cameraStartedAt = SystemClock.elapsedRealtime()
                            }
                        },
                        cameraHandler
                    )
                } catch (e: Exception) {
                    this@LivenessPresenter.onError(e)
                }
            }

            override fun onDisconnected(device: CameraDevice) {
                try {
                    OzLogger.log("OzLivenessSDK", "Camera $cameraId has been disconnected")
                    device.close()
                    cameraDevice = null
                } catch (e: Exception) {
                    this@LivenessPresenter.onError(e)
                }
            }

            override fun onError(device: CameraDevice, reason: Int) {
                // A fatal device error is persisted, so the next session avoids the
                // multiple-output path through useImageCapture.
                if (reason == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE)
                    PreferencesHelper.putBoolean(
                        "io.unico.liveness.sdk.KEY_FATAL_DEVICE", true
                    )
                // Reason codes 1 to 5 map to CameraDevice.StateCallback's error constants; any
                // other value is reported as Unknown.
                val message = when (reason) {
                    1 -> "Camera in use"
                    2 -> "Maximum cameras in use"
                    3 -> "Device policy"
                    4 -> "Fatal (device)"
                    5 -> "Fatal (service)"
                    else -> "Unknown"
                }
                val errorMessage = "Camera $cameraId error: ($reason) $message"
                OzLogger.log("OzLivenessSDK", errorMessage)
                device.close()
                livenessView.shutDown(5, null, errorMessage)
            }

        }, cameraHandler)
    }

    /**
     * Replaces any running repeating request, which is how recording toggles the recorder target
     * on and off. Returns the sequence id, or null after a failure has gone to onError.
     */
    private fun startCaptureRequest(
        session: CameraCaptureSession,
        withMediaRecorder: Boolean
    ): Int? {
        var result: Int? = null
        try {
            result = session.setRepeatingRequest(
                session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                    addTarget(previewSurface)
                    addTarget(imageCapture.value.surface)
                    if (withMediaRecorder) {
                        addTarget(mediaRecorderSurface.value)
                    }
                    // The range chosen in checkCamera is applied only when one was found;
                    // otherwise the template's default stays.
                    fpsRange?.let { set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it) }
                }.build(),
                null,
                cameraHandler
            )
        } catch (e: Exception) {
            onError(e)
        }
        return result
    }

    /**
     * MediaRecorder needs this setter order: video source, then output format, then encoder, file
     * and size. The caller must then call prepare before start.
     */
    private fun createMediaRecorder(
        surface: Surface,
        filePath: String
    ): MediaRecorder {
        return MediaRecorder().apply {
            setOrientationHint(this@LivenessPresenter.orientation.value)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setOutputFile(filePath)
            // A bitrate of zero or below leaves the encoder's default bitrate.
            if (config.bitrate > 0) setVideoEncodingBitRate(config.bitrate)
            setVideoSize(videoSize.width, videoSize.height)
            // Fixed at 30 to match the 30 fps cap applied to fpsRange.
            setVideoFrameRate(30)
            setInputSurface(surface)
        }
    }

    /**
     * Assigns previewSurface, which startCaptureRequest later targets, so this must run before any
     * capture request. On failure the error goes to onError and the partial list is still
     * returned.
     */
    private fun initAndCollectSurfaces(previewSurfaceTexture: SurfaceTexture): List<Surface> {
        OzLogger.log("OzLivenessSDK", "initAndCollectSurfaces")
        val surfaces = mutableListOf<Surface>()
        try {
            // Sizes the preview buffer before the Surface wraps the texture, so frames arrive at
            // the chosen preview size.
            previewSize?.let { previewSurfaceTexture.setDefaultBufferSize(it.width, it.height) }
            previewSurface = Surface(previewSurfaceTexture).also { surfaces.add(it) }
            surfaces.add(imageCapture.value.surface)
            if (!useImageCapture)
                surfaces.add(mediaRecorderSurface.value)
            return surfaces
        } catch (e: Exception) {
            onError(e)
        }
        return surfaces
    }

    /**
     * Each recording gets a new random .mp4 file, stored in videoFile.
     */
    override fun startRecording() {
        if (!isRecording.get()) {
            OzLogger.log("OzLivenessSDK", "start record media recorder before")
            val startAt = System.currentTimeMillis()
            val file = FileHelper.initFile(CoreInternal.context, "${UUID.randomUUID()}.mp4")
            videoFile = file
            if (useImageCapture) {

                videoRecorder = imageCapture.value.recordVideo(
                    file,
                    config.bitrate,
                    30,
                    orientation.value,
                    this
                )
            } else {

                // The recorder surface is added to the repeating request before the recorder
                // starts, so frames reach it from the first encoded frame on.
                session?.let { startCaptureRequest(it, true) }
                mediaRecorder = createMediaRecorder(mediaRecorderSurface.value, file.absolutePath).apply {
                    prepare()
                    start()
                }
            }
            isRecording.set(true)
            logRecordStarted(startAt)
        }
        OzLogger.log("OzLivenessSDK", "start record media recorder after")
    }

    /**
     * Does nothing unless a recording is active. A cancel first cancels livenessInspector and only
     * logs failures, while a normal stop sends failures to onError.
     */
    override fun stopRecording(isCancel: Boolean, message: String?) {
        if (!isRecording.get()) return

        fun action() {
            OzLogger.log("OzLivenessSDK", "stop record media recorder before")
            if (useImageCapture) {

                runCatching {
                    videoRecorder?.release()
                }
                videoRecorder = null
            } else {

                // Removes the recorder target first so the surface stops getting frames before the
                // encoder is stopped.
                session?.let { startCaptureRequest(it, false) }

                // stop and release are wrapped separately, so a failing stop, such as on a
                // recording with no frames, still lets release run.
                runCatching {
                    mediaRecorder?.stop()
                }
                runCatching {
                    mediaRecorder?.release()
                }
                mediaRecorder = null
            }
            isRecording.set(false)
            OzLogger.log("OzLivenessSDK", "stop record media recorder after")
            logRecordFinished(message)
        }
        if (isCancel) {
            try {
                livenessInspector?.cancel()
                action()
            } catch (e: Exception) {
                OzLogger.log("OzLivenessSDK", "error in stopRecord (cancelling): ${e.message}")
            }
        } else {
            try {
                action()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Each cleanup step runs in its own try, so one failure does not skip the rest. Step order
     * follows the list.
     */
    override fun onDestroy() {
        super.onDestroy()
        session = null
        // The global cancelable is cleared only if it still belongs to this presenter, so a newer
        // liveness run is left alone.
        if (OzLivenessSDK.currentLivenessCancelable?.get() == livenessCancelable) {
            OzLivenessSDK.currentLivenessCancelable = null
        }
        listOf(
            {
                mediaRecorder?.release()
            },
            {
                mediaRecorderSurface.getInitializedValue()?.release()
            },
            {
                imageCapture.getInitializedValue()?.release()
            },
            {
                imageHandler.destroy()
            },
            {
                // Safe to reach after stopLiveness, since that call nulls the thread and this one
                // then finds nothing to stop.
                stopBackgroundThread()
            },
            {
                fileObserver?.stopWatching()
            },
            {
                runnerScope.cancel()
            }
        ).forEach {
            try {
                it()
            } catch (e: Exception) {
                OzLogger.log("OzLivenessSDK", "exception in onDestroy: ${e.message}")
            }
        }
    }


    private fun startBackgroundThread() {
        try {
            // Creates the thread whose looper runs every camera callback and capture result
            // handled with cameraHandler.
            cameraThread = HandlerThread("CameraBackground").also { it.start() }
            cameraHandler = Handler(cameraThread!!.looper)
        } catch (e: Exception) {
            onError(e)
        }
    }


    private fun stopBackgroundThread() {
        try {
            // quitSafely lets queued messages finish, and join blocks until the thread has ended
            // before the references are dropped.
            cameraThread?.quitSafely()
            cameraThread?.join()
            cameraThread = null
            cameraHandler = null
        } catch (e: Exception) {
            onError(e)
        }
    }

}
