package io.unico.liveness.sdk.podium

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.util.Size
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.podium.entity.AnalysisOutput
import io.unico.liveness.sdk.podium.entity.AnalysisResult
import java.nio.ByteBuffer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.tensorflow.lite.Interpreter

/**
 * Analyses the frames of one action with the on-device model: a face must sit in the frame
 * before recording starts, then hold for the action's duration. The model is an encrypted asset
 * that only the native library decrypts, so without it the first frame ends in Failure.
 *
 * The model reads an RGB frame of inputSize and gives [face score, gesture score, x1, y1, x2, y2],
 * the box in the frame's pixels.
 */
internal class PodiumRulesInspector(
    private val context: Context,
    private val config: OzConfig,
    private val action: OzAction,
) {
    private val results = MutableSharedFlow<AnalysisResult>(extraBufferCapacity = 16)
    private val outputs = MutableStateFlow<Map<String, AnalysisOutput>>(emptyMap())
    val analysisResult: SharedFlow<AnalysisResult> get() = results
    val analysisOutput: StateFlow<Map<String, AnalysisOutput>> get() = outputs

    val inputSize = Size(240, 320)
    val frameRelativeWidth = 0.6f
    val actionDuration: Int get() = config.getSelfieLength()

    /** When, in ms from the start of recording, the gesture was seen most clearly. */
    var maxConfidenceTs: Long? = null
        private set

    private var interpreter: Interpreter? = null
    private var cancelled = false
    private var startedAt = SystemClock.elapsedRealtime()
    private var captureStartedAt: Long? = null
    private var maxConfidence = 0f

    fun submitImage(image: ByteBuffer) {
        if (cancelled) return
        val result = runCatching { analyse(image) }.getOrElse { AnalysisResult.Failure(it) }
        if (result is AnalysisResult.Failure) cancelled = true
        results.tryEmit(result)
    }

    private fun analyse(image: ByteBuffer): AnalysisResult {
        val model = interpreter ?: NativeLibWrapper.decryptAsset(MODEL).also { interpreter = it }
        val output = Array(1) { FloatArray(6) }
        model.run(image, output)
        val (faceScore, gestureScore, x1, y1, x2, y2) = output[0].toList()
        outputs.value = mapOf(
            "face" to AnalysisOutput.Value(faceScore),
            "gesture" to AnalysisOutput.Value(gestureScore),
            "box" to AnalysisOutput.BoundingBox("face", x1, y1, x2, y2),
        )
        val now = SystemClock.elapsedRealtime()
        val captureStart = captureStartedAt
        return when {
            captureStart == null && faceScore < THRESHOLD ->
                if (now - startedAt > (config.faceAlignmentTimeout ?: PREPARING_TIMEOUT)) AnalysisResult.PreparingTimeOut
                else AnalysisResult.NoFace
            captureStart == null -> {
                captureStartedAt = now
                AnalysisResult.StartCapture
            }
            faceScore < THRESHOLD -> {
                captureStartedAt = null
                AnalysisResult.Restart()
            }
            else -> {
                if (gestureScore > maxConfidence) {
                    maxConfidence = gestureScore
                    maxConfidenceTs = now - captureStart
                }
                when {
                    now - captureStart < actionDuration -> AnalysisResult.NoAction
                    maxConfidence < THRESHOLD -> AnalysisResult.ActionTimeOut
                    action == OzAction.OneShot -> AnalysisResult.OneShotSuccess(image.toBitmap())
                    else -> AnalysisResult.Success
                }
            }
        }
    }

    /** Starts the action again, as after a timeout. */
    fun reset() {
        cancelled = false
        startedAt = SystemClock.elapsedRealtime()
        captureStartedAt = null
        maxConfidence = 0f
        maxConfidenceTs = null
    }

    fun cancel() {
        cancelled = true
        interpreter?.close()
        interpreter = null
    }

    // The input tensor back as a picture: the shot that a OneShot action keeps.
    private fun ByteBuffer.toBitmap(): Bitmap {
        rewind()
        val pixels = IntArray(inputSize.width * inputSize.height) {
            Color.rgb((getFloat() * 255).toInt(), (getFloat() * 255).toInt(), (getFloat() * 255).toInt())
        }
        return Bitmap.createBitmap(pixels, inputSize.width, inputSize.height, Bitmap.Config.ARGB_8888)
    }

    private operator fun <T> List<T>.component6() = this[5]

    private companion object {
        const val MODEL = "podium_lite_0008.tflite"
        const val THRESHOLD = 0.5f
        const val PREPARING_TIMEOUT = 15_000L
    }
}
