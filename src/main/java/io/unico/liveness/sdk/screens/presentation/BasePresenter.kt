/*
 * Runs one liveness session: a list of actions is worked through in order, camera frames are
 * throttled and passed to a rules inspector built for each action, and the inspector's result
 * stream decides hints, recording, retries and shutdown. startLiveness resets the logger session,
 * screens the environment, starts license activation, sets up the camera and starts the first
 * action. Each successful action adds a media item to resultMedia and advances currentActionIndex.
 * When the list runs out, the license result is awaited and the collected media goes to the view.
 * Subclasses provide camera setup and recording and feed frames through onImageAvailableListener,
 * while attempt counters are checked against config limits and logged with every journal event.
 */
package io.unico.liveness.sdk.screens.presentation

import android.content.Context
import android.graphics.RectF
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.SystemClock
import android.util.Size
import android.util.SizeF
import android.view.WindowManager
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAbstractMedia.OzVideo
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.JournalEntry
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.media.ImageCapture
import io.unico.liveness.sdk.media.ImageHandler
import io.unico.liveness.sdk.media.NV12Image
import io.unico.liveness.sdk.podium.PodiumRulesInspector
import io.unico.liveness.sdk.podium.entity.AnalysisOutput
import io.unico.liveness.sdk.podium.entity.AnalysisResult
import io.unico.liveness.sdk.podium.utils.PodiumFilesHelper
import io.unico.liveness.sdk.screens.ResolutionHelper
import io.unico.liveness.sdk.system.FileHelper
import io.unico.liveness.sdk.utils.calculateHash
import io.unico.liveness.sdk.utils.gson
import io.unico.liveness.sdk.utils.isNetworkAvailable
import io.unico.liveness.sdk.utils.reversed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.math.PI
import kotlin.math.atan

/**
 * Dependencies default to shared objects and can be replaced through the constructor.
 * podiumRulesFactory is called once per new action, not on a restart, so each action gets a fresh
 * inspector.
 */
internal abstract class BasePresenter(
    internal val livenessView: LivenessMVPContract.View,
    private val coroutineScope: CoroutineScope,
    private val config: OzConfig,
    private val logTag: String = "OzLivenessSDK",
    private val coreInternal: CoreInternal = CoreInternal,
    private val podiumRulesFactory: (Context, OzConfig, OzAction) -> PodiumRulesInspector = { context, config, action -> PodiumRulesInspector(context, config, action) },
    private val ozLogger: OzLogger = OzLogger,
    private val fileHelper: FileHelper = FileHelper,
    private val nativeLibWrapper: NativeLibWrapper = NativeLibWrapper,
) : LivenessMVPContract.Presenter, ErrorHandler {

    // Must be assigned before the first frame of a OneShot action: onImageAvailableListener reads
    // it outside runCatching, so an unset value throws there.
    internal lateinit var videoSize: Size
    // Read only inside runCatching in onImageAvailableListener, so if it is still unset the frame
    // is dropped and nothing is thrown.
    internal lateinit var orientation: ImageHandler.Orientation
    // Written by the subclass's recording code. On Success it must exist and be non-empty. On a
    // failed action handleFailedActionVideo may move it to another file.
    protected var videoFile: File? = null
    private var startRecordTime: Long? = null

    /**
     * List of actions to be executed.
     */
    protected var actions: List<OzAction> = listOf()
    // Starts at -1 so the first takeNextAction call moves it to index 0.
    private var currentActionIndex = -1
    // Becomes null once the index passes the end of actions, which takeNextAction treats as the
    // end of the session.
    private val currentAction get() = actions.getOrNull(currentActionIndex)
    // Replaced when each new action starts; the previous inspector is cancelled first, and the
    // same inspector is reset on a restart.
    internal var livenessInspector: PodiumRulesInspector? = null

    // Assigned only for online licenses when the network is available; stays null otherwise, and
    // checkLicenseAndFinish treats null as success.
    private var licenseActivationResult: Deferred<Result<Unit>>? = null
    private var uploadFailedVideoCancelable: Cancelable? = null
    // Registered globally in checkBeforeRun; cancelling it shuts the view down with reason code 7.
    protected val livenessCancelable = object : Cancelable {
        override fun cancel() {
            livenessView.shutDown(7)
        }
    }

    /**
     * Number of active attempts for currently active action
     */
    private var attempts = 0
    /**
     * Total number of attempts across all actions
     */
    private var totalAttempts = 0

    /**
     * List of actions results. May include selfie-files
     */
    private val resultMedia = mutableListOf<OzAbstractMedia>()

    // Collects the current inspector's results. It is cancelled before each new action so results
    // from an old inspector stop reaching handleAnalysisResult.
    private var analysisJob: Job? = null
    private var observeAnalysisResultsJob: Job? = null

    // Falls back to 240x320 when no inspector exists yet.
    protected val analyzeFromVideoSize: Size
        get() = livenessInspector?.inputSize ?: Size(240, 320)

    // Remaining counts are the limit minus what has been used, for example singleCount 3 with
    // attempts 1 logs 2 remaining out of 3. Each value is null when attemptSettings is absent.
    private val logAttempts get() = JournalEntry.Context.Attempts(
        config.attemptSettings?.singleCount?.minus(attempts), config.attemptSettings?.singleCount,
        config.attemptSettings?.commonCount?.minus(totalAttempts), config.attemptSettings?.commonCount,
    )

    // Stores the cancelable before any license check, so it is registered even when the view is
    // shut down here. An online license with no network ends the session with code 23; otherwise
    // activation starts in the background and is only awaited at the end.
    protected open fun checkBeforeRun(context: Context, cancelable: Cancelable) {
        OzLivenessSDK.currentLivenessCancelable = WeakReference(cancelable)
        if (OzLivenessSDK.licenseManager.isOnlineLicense) {
            if (!isNetworkAvailable(context)) {
                livenessView.shutDown(reason = 23)
            } else {
                licenseActivationResult = OzLivenessSDK.licenseManager.activateOnlineLicenseAsync()
            }
        }
    }

    // The same fresh UUID is used for both event and scenario sessions so their journal entries
    // match.
    protected open fun resetLoggerSessionId() {
        val sessionId = UUID.randomUUID().toString()
        ozLogger.eventsSessionId = sessionId
        ozLogger.scenarioSessionId = sessionId
    }

    // The order matters: actions must be assigned before the checks so later logs can list them,
    // and the camera is set up before the first action starts its inspector.
    override fun startLiveness(context: Context, actions: List<OzAction>) {
        resetSessionId()
        this.actions = actions
        if (isVirtualEnvironmentDetected(context)) {
            livenessView.shutDown(3, message = "Virtual environment detected")
            return
        }
        checkBeforeRun(context, livenessCancelable)
        setupCamera(context)
        takeNextAction()
    }
    // Treated as a virtual environment if the native check reports one, if filesDir's path
    // contains the literal "999", or if that path has more dot-separated parts than the package
    // name. For example, package "a.b.c" splits into 3 parts, and any extra dot in the files path
    // pushes the path above 3.
    private fun isVirtualEnvironmentDetected(context: Context): Boolean {
        val virtualEnvironmentDetected = nativeLibWrapper.isVirtualEnvironmentDetected(context.filesDir)
        val vmDetected = virtualEnvironmentDetected || context.filesDir.path.contains("999") || context.filesDir.path.split(".").size > context.packageName.split(".").size
        return vmDetected
    }

    // The first launch in the process keeps the logger's existing session IDs. Every later launch
    // generates new ones. The flag lives in the companion, so it is shared by all presenter
    // instances.
    private fun resetSessionId() {
        if (isFirstLaunch) {
            isFirstLaunch = false
        } else {
            resetLoggerSessionId()
        }
    }

    // Cancels the previous collector before moving on. Past the last action, recording stops with
    // isCancel true and the session finishes; otherwise the next action starts.
    private fun takeNextAction() {
        currentActionIndex++
        analysisJob?.cancel()
        if (currentAction == null) {
            stopRecording(isCancel = true)
            checkLicenseAndFinish()
        } else {
            startAction()
        }
    }

    // Keeps the same inspector, its collector and the attempt counters; only the inspector is
    // reset through startAction.
    override fun restartCurrentAction() {
        ozLogger.logJournal(JournalEntry.Event.ACTION_RESTART, JournalEntry.Context(actions = actions.map { it.name }, action = currentAction?.name, attempts = logAttempts, fatalError = "timeout"))
        startAction(isAfterRestart = true)
    }

    // A new action resets the per-action attempts, gets a new action session ID and a new
    // inspector, logs its start and begins collecting on Main. A restart only resets the existing
    // inspector. Nothing happens when there is no current action.
    private fun startAction(isAfterRestart: Boolean = false) {
        currentAction?.let { action ->
            if (!isAfterRestart) {
                attempts = 0
                ozLogger.actionSessionId = UUID.randomUUID().toString()
                val inspector = podiumRulesFactory(coreInternal.context, config, action)
                livenessInspector?.cancel()
                livenessInspector = inspector
                logActionStart()
                analysisJob = coroutineScope.launch(Dispatchers.Main) {
                    inspector.analysisResult.collect { handleAnalysisResult(it) }
                }
            } else {
                livenessInspector?.reset()
            }
        }
    }

    private var lastImageTime = 0L
    // Integer division gives 33 ms, so at most about 30 frames per second reach the inspector.
    private val throttleDelay = (1000 / 30).toLong()
    private val imageHandler: ImageHandler = ImageHandler()

    // A frame is accepted only if more than 33 ms have passed since the last accepted one.
    // lastImageTime moves forward even when conversion fails, so a failing frame still uses up
    // that slot.
    protected val onImageAvailableListener: (NV12Image) -> Unit = { imageBuffer ->
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastImageTime > throttleDelay) {
            // OneShot converts at the swapped full video size; every other action converts at the
            // inspector's input size.
            val videoSize = if (currentAction == OzAction.OneShot) videoSize.reversed() else analyzeFromVideoSize
            val tensorImage = runCatching { imageHandler.imageToTensorImage(imageBuffer, videoSize, orientation) }.getOrNull()
            lastImageTime = currentTime
            tensorImage?.let {
                livenessInspector?.submitImage(it)
            }
        }
    }

    // Translates each inspector result into view updates and session steps. Success and
    // OneShotSuccess advance to the next action, Restart and ActionTimeOut stop the recording and
    // may upload it, and the timeout, failure and attempt-limit branches end the session.
    private fun handleAnalysisResult(result: AnalysisResult) {
        if (shutDowned) return
        when (result) {
            AnalysisResult.NoAction -> Unit
            is AnalysisResult.Hint -> {
                livenessView.setFaceFitted(false)
                livenessView.updateHint(result.messageResId, result.icon)
            }
            AnalysisResult.NoFace -> {
                livenessView.setFaceFitted(false)
                livenessView.updateHint(R.string.action_hint_no_face)
            }

            AnalysisResult.GestureSuccess -> {
                livenessView.setFaceFitted(true)
                livenessView.updateHint(R.string.action_hint_OK_intermediate)
            }
            is AnalysisResult.Restart -> {
                livenessView.setFaceFitted(false)

                if (currentAction == OzAction.Scan) {
                    livenessView.stopScan()
                }
                // Uses the failed rule's message when there is one, otherwise the generic
                // not-centered hint; the frame falls back to 0.6 relative height without an
                // inspector.
                livenessView.updateHint(result.rule?.messageResId ?: R.string.action_hint_not_centered)
                livenessView.updateFrameRelativeHeight(livenessInspector?.frameRelativeWidth ?: 0.6f)
                // Recording stops before handleFailedActionVideo reads and moves videoFile.
                stopRecording(isCancel = false, message = result.rule?.message_key)
                handleFailedActionVideo()
            }

            // OneShot produces a bitmap instead of a video, so it only logs the record start and
            // never calls startRecording.
            AnalysisResult.StartCapture -> {
                startRecordTime = System.currentTimeMillis()
                livenessView.setFaceFitted(true)
                currentAction?.hint?.let {
                    livenessView.updateHint(it.messageResId, it.icon)
                }
                livenessView.updateFrameRelativeHeight(livenessInspector?.frameRelativeWidth ?: 0.6f)
                if (currentAction == OzAction.Scan) {
                    livenessView.startScan()
                }
                if (currentAction == OzAction.OneShot) {
                    logRecordStarted()
                } else {
                    startRecording()
                }
            }

            is AnalysisResult.OneShotSuccess -> {
                // If packBitmaps returns null, the result is handled as a Restart instead, so the
                // action is retried rather than advanced.
                fileHelper.packBitmaps(coreInternal.context, listOf(result.bitmap))?.let {
                    stopRecording(isCancel = false)
                    resultMedia.add(
                        OzAbstractMedia.OzShotSet(
                            type = OzMediaTag.VideoSelfieOneShot,
                            file = it.absolutePath,
                            hash = calculateHash(it, "SHA-256"),
                        )
                    )
                    ozLogger.log(logTag, "Shot set record success: file ${it.name} exists ${it.exists()}, size ${it.length() / 1024} KB")
                    logRecordSaved(it)
                    logRecordFinished("success")
                    takeNextAction()
                } ?: handleAnalysisResult(AnalysisResult.Restart())
            }

            AnalysisResult.Success -> {
                // A missing or zero-length video is also handled as a Restart, so an empty
                // recording never ends up in resultMedia.
                videoFile?.takeIf { it.exists() && it.length() > 0 }?.also { videoFile ->
                    stopRecording(isCancel = false)
                    val ozVideo = packOzVideo(videoFile)
                    resultMedia.add(ozVideo)
                    ozLogger.log(logTag, "Video record success: file ${videoFile.name} exists ${videoFile.exists()}, size ${videoFile.length() / 1024} KB")
                    logRecordSaved(videoFile)
                    takeNextAction()
                } ?: handleAnalysisResult(AnalysisResult.Restart())
            }

            AnalysisResult.Flare -> livenessView.lowLightDetected(1f)
            AnalysisResult.PreparingTimeOut -> {
                livenessInspector?.cancel()
                livenessView.shutDown(12)
            }
            // Both counters rise before the check. For example, with singleCount 2 the first
            // timeout gives attempts 1, which is less than 2, so the dialog is shown; the second
            // gives 2, which fails the check and shuts down with code 4. Limits that are absent
            // count as Int.MAX_VALUE.
            AnalysisResult.ActionTimeOut -> {
                livenessInspector?.reset()
                attempts++
                totalAttempts++
                if (totalAttempts < (config.attemptSettings?.commonCount ?: Int.MAX_VALUE) && attempts < (config.attemptSettings?.singleCount ?: Int.MAX_VALUE)
                ) {
                    stopRecording(isCancel = false, message = "timeout")
                    handleFailedActionVideo()
                    livenessView.showActionTimeoutDialog()
                } else {
                    livenessView.shutDown(4)
                }
            }

            is AnalysisResult.Failure -> {
                livenessView.shutDown(3, message = result.throwable.message)
            }
        }
    }

    // The inspector is cancelled on Main first so no more results arrive while the license is
    // awaited. A failed activation shuts down with the exception's apiErrorCode, or 30 if it is
    // not an OzException. A null or successful result returns resultMedia with code -1.
    private fun checkLicenseAndFinish() = coroutineScope.launch {
        withContext(Dispatchers.Main) {
            livenessInspector?.cancel()
        }
        val result = licenseActivationResult?.await()
        if (result?.isSuccess == false) {
            val error = result.exceptionOrNull()
            livenessView.shutDown(reason = (error as? OzException)?.apiErrorCode ?: 30, message = error?.message)
        } else {
            livenessView.shutDown(-1, resultMedia)
        }
    }

    protected open fun setupCamera(context: Context) {}
    protected abstract fun startRecording()
    // Implementations receive "success" by default, a rule's message key or "timeout" on failure,
    // and isCancel true only when the session ends.
    protected abstract fun stopRecording(isCancel: Boolean, message: String? = "success")
    protected fun logRecordStarted(time: Long? = null) {
        ozLogger.logJournal(JournalEntry.Event.ACTION_RECORD_START, JournalEntry.Context(actions = actions.map { it.name }, action = currentAction?.name, attempts = logAttempts), time)
    }

    protected fun logRecordFinished(message: String?) {
        ozLogger.logJournal(JournalEntry.Event.ACTION_RECORD_FINISH, JournalEntry.Context(actions = actions.map { it.name }, action = currentAction?.name, attempts = logAttempts, fatalError = message))
    }

    private fun logActionStart() {
        ozLogger.logJournal(
            JournalEntry.Event.ACTION_START,
            JournalEntry.Context(actions = actions.map { it.name }, action = currentAction?.name, attempts = logAttempts, minConfidence = livenessInspector?.actionDuration),
        )
    }

    // All failures are swallowed by runCatching. The recording is moved to a new file named after
    // the current time and uploaded only when saveFailedActionVideo is on, the SDK is logged in,
    // there is a current action and the moved file is not empty. Any earlier pending upload is
    // cancelled, so only the latest failed video is being sent.
    private fun handleFailedActionVideo() = runCatching {
        val videoFile = videoFile ?: return@runCatching
        if (config.saveFailedActionVideo && OzLivenessSDK.isLoggedIn()) {
            val ozMediaTag = currentAction ?: return@runCatching
            val file = FileHelper.initFile(CoreInternal.context, fileName = System.currentTimeMillis().toString()).also {
                videoFile.renameTo(it)
                it.deleteOnExit()
            }
            if (file.length() > 0) {
                ozLogger.log(logTag, "Action failed: video recorded ${file.name}, exists ${file.exists()}, size ${file.length() / 1024} KB")
                uploadFailedVideoCancelable?.cancel()
                uploadFailedVideoCancelable = AnalysisRequest.Builder()
                    .uploadMedia(OzVideo(ozMediaTag.ozMediaTag, file.absolutePath, null, null))
                    .addFolderMeta(mapOf("debug_type" to JournalEntry.Event.ACTION_FAILED.value))
                    .build()
                    .run(object : AnalysisRequest.AnalysisListener {
                        override fun onSuccess(result: RequestResult) {
                            ozLogger.log(logTag, "Action failed: video uploaded success ${file.name} to folder ${result.folderId}")
                            ozLogger.logJournal(JournalEntry.Event.ACTION_FAILED, JournalEntry.Context(folderId = result.folderId))
                        }

                        override fun onError(error: OzException) {
                            ozLogger.log(logTag, "Action failed: upload error ${file.name}: $error")
                        }
                    })
            }
        }
    }

    // Runs on IO. Any failure while reading metadata yields null hash and video info, but the
    // event is still logged.
    // The action and the attempts are read at the call, before takeNextAction moves on.
    private fun logRecordSaved(
        file: File,
        actionName: String? = currentAction?.name,
        loggedAttempts: JournalEntry.Context.Attempts = logAttempts,
    ) = coroutineScope.launch(Dispatchers.IO) {
        // Any exception, including from calculateHash, falls to getOrElse, and the event is logged
        // with null hash and video info.
        val (hash, videoInfo) = runCatching {
            val hash = calculateHash(file)
            val retriever = MediaMetadataRetriever()
            val extractor = MediaExtractor()
            try {
                retriever.setDataSource(file.absolutePath)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                val bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                // The frame-count key is only read from API 28 (P) onward; older devices log 0
                // frames.
                val frames = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toIntOrNull() ?: 0
                } else {
                    0
                }
                val fileSize = file.length()
                extractor.setDataSource(file.absolutePath)
                // Profile and level come from track 0 only. If that format lacks either key,
                // getInteger throws and the whole info becomes null.
                val trackFormat = extractor.getTrackFormat(0)
                val profile = trackFormat.getInteger(MediaFormat.KEY_PROFILE)
                val level = trackFormat.getInteger(MediaFormat.KEY_LEVEL)
                hash to JournalEntry.Context.VideoInfo(bitrate, "$duration ms", ImageCapture.encoderName, frames, profile, level, fileSize)
            } finally {
                retriever.release()
                extractor.release()
            }
        }.getOrElse {
            null to null
        }
        ozLogger.logJournal(
            event = JournalEntry.Event.ACTION_RECORD_SAVED,
            context = JournalEntry.Context(actions = actions.map { it.name }, action = actionName, attempts = loggedAttempts, hash = hash, videoInfo = videoInfo?.let { gson.toJsonTree(it).asJsonObject }),
        )
    }

    // Logs the message and stack trace, forwards the throwable to the configured error callback,
    // then shuts down. An IllegalStateException whose message mentions "CameraDevice" uses code 5
    // and everything else uses 3, with the class name as the message when there is none.
    override fun onError(throwable: Throwable) {
        val logMsg = (throwable.message ?: "") + "\n" + throwable.stackTrace.joinToString("\n")
        ozLogger.log(logTag, logMsg)
        ozLogger.logError(logMsg)
        OzLivenessSDK.getConfig().livenessErrorCallback?.onError(throwable)
        livenessView.shutDown(if (throwable is IllegalStateException && throwable.message?.contains("CameraDevice") == true) 5 else 3, null, throwable.message ?: throwable.javaClass.simpleName)
    }

    // Logs camera details once per check. The sensor size is swapped to match display rotation,
    // and each focal length f gives a field of view of 2·atan(d/(2f)) in degrees per side. For
    // example, a 4.8 mm width at f = 4 mm gives atan(0.6) ≈ 0.540 rad, doubled ≈ 1.081 rad ≈
    // 61.9°.
    internal fun logCameraCharacteristics(context: Context, sensorOrientation: Int, sensorSize: SizeF?, focalLengths: FloatArray?, videoSize: Size, outputSizes: Array<Size>, cameraXEnabled: Boolean, time: Long? = null) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displaySize = Size(context.resources.displayMetrics.widthPixels, context.resources.displayMetrics.heightPixels)
        ozLogger.logJournal(JournalEntry.Event.CAMERA_RESOLUTIONS, JournalEntry.Context(outputSizes = outputSizes.map { "${it.width}x${it.height}" }))
        val rotation = windowManager.defaultDisplay.rotation
        val needSwapDimensions = ResolutionHelper.needSwapDimensions(sensorOrientation, rotation)
        // Swapping keeps sensor width and height in the same orientation as the displayed image
        // before the angles are computed.
        val sensorDimensions = sensorSize?.let { if (needSwapDimensions) it.height to it.width else it.width to it.height }
        val focalLengthList = focalLengths?.toList() ?: emptyList()
        val fieldOfViewAngles = sensorDimensions?.let { (w, h) ->
            focalLengthList.map { fl ->
                (2 * atan(w / (2 * fl)) * 180 / PI).toFloat() to (2 * atan(h / (2 * fl)) * 180 / PI).toFloat()
            }
        }
        ozLogger.log(logTag, "  displaySize - $displaySize")
        ozLogger.log(logTag, "  videoSize - $videoSize")
        ozLogger.log(logTag, "  previewSize - $previewSize")
        ozLogger.logJournal(
            JournalEntry.Event.CHECK_START,
            JournalEntry.Context(
                actions = actions.map { it.name },
                podiumVersion = listOf("podium_lite 0008"),
                libSources = "podium",
                random = PodiumFilesHelper.getRulesVersion(CoreInternal.context),
                cameraInfo = JournalEntry.Context.CameraInfo(
                    displaySize = JournalEntry.Context.CameraInfo.Dimension(width = displaySize.width, height = displaySize.height),
                    videoSize = JournalEntry.Context.CameraInfo.Dimension(width = videoSize.width, height = videoSize.height),
                    previewSize = JournalEntry.Context.CameraInfo.Dimension(width = previewSize?.width ?: 0, height = previewSize?.height ?: 0),
                    sensorSize = sensorDimensions?.let { JournalEntry.Context.CameraInfo.DimensionF(width = it.first, height = it.second) },
                    focalLengths = focalLengthList,
                    fieldOfViewAngles = fieldOfViewAngles?.map { JournalEntry.Context.CameraInfo.DimensionF(width = it.first, height = it.second) },
                    encoders = ImageCapture.encoders
                ),
                cor = cameraXEnabled,
            ),
            time,
        )
    }

    // Follows only the inspector present at the time of the call; an inspector created later for
    // the next action is not followed by this job.
    override fun switchDebugVisualization(allow: Boolean) {
        if (allow) {
            observeAnalysisResultsJob = coroutineScope.launch {
                livenessInspector?.analysisOutput?.collect { result ->
                    updateAnalysisOutput(result)
                }
            }
        } else {
            observeAnalysisResultsJob?.cancel()
        }
    }

    // Shows one "key: value" line per output, using the box type for bounding boxes, and draws
    // only the first bounding box. The box is scaled against the swapped inspector input size.
    private fun updateAnalysisOutput(analysisResult: Map<String, AnalysisOutput>) {
        livenessView.updateLogText(
            analysisResult.entries.joinToString(separator = "\n") { (key, value) ->
                val valueString = when (value) {
                    is AnalysisOutput.Value -> value.value.toString()
                    is AnalysisOutput.BoundingBox -> value.type
                }
                "$key: $valueString"
            },
        )
        val bounds = analysisResult.values.filterIsInstance<AnalysisOutput.BoundingBox>().firstOrNull()
        bounds?.let {
            livenessView.updateBounds(analyzeFromVideoSize.reversed(), RectF(it.x1, it.y1, it.x2, it.y2))
        }
    }

    // Builds the video item with a SHA-256 hash and tries to add a thumbnail taken at the
    // inspector's maximum-confidence timestamp. Without that timestamp, or on any error, the item
    // is returned without a thumbnail.
    private fun packOzVideo(file: File): OzAbstractMedia {
        val baseResult = OzVideo(
            type = currentAction?.ozMediaTag ?: OzMediaTag.Blank,
            file = file.absolutePath,
            hash = calculateHash(file, "SHA-256"),
        )
        return runCatching {
            val maxConfidenceTs = livenessInspector?.maxConfidenceTs ?: return baseResult
            MediaMetadataRetriever().run {
                setDataSource(file.absolutePath)
                val duration = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0
                // Milliseconds become microseconds, capped at the video duration. For example,
                // maxConfidenceTs 2500 with a duration of 2000 ms gives 2,000,000 µs.
                val timeStampUs = minOf(maxConfidenceTs * 1000, duration * 1000)
                val image = getFrameAtTime(timeStampUs)
                release()
                image?.let { baseResult.copy(thumbnail = FileHelper.saveBitmap(CoreInternal.context, it)) } ?: baseResult
            }
        }.getOrElse { baseResult }
    }

    // The global cancelable is cleared only if it is still this presenter's, so a newer session's
    // registration survives. Each cancel runs in its own try so one failing does not skip the
    // other.
    override fun onDestroy() {
        if (OzLivenessSDK.currentLivenessCancelable?.get() == livenessCancelable) {
            OzLivenessSDK.currentLivenessCancelable = null
        }
        listOf(
            { uploadFailedVideoCancelable?.cancel() },
            { licenseActivationResult?.cancel() },
        ).forEach { operation ->
            try {
                operation()
            } catch (ex: Exception) {
                ozLogger.log(logTag, "exception in onDestroy: ${ex.message}")
            }
        }
    }

    private companion object {
        /**
         * Shared across presenter instances for the life of the process; see resetSessionId.
         */
        private var isFirstLaunch = true
    }
}
