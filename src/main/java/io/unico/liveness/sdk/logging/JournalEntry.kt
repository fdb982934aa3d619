package io.unico.liveness.sdk.logging

import com.google.gson.JsonObject
import io.unico.liveness.sdk.network.model.Payload

/**
 * One event of the journal: what happened during a check or a server call, with its context.
 */
data class JournalEntry(
    val event: String,
    val time: Long,
    val eventsSessionId: String?,
    val scenarioSessionId: String?,
    val actionSessionId: String?,
    val context: Context?,
) {
    enum class Event(val value: String) {
        REQUEST("request"),
        RESPONSE("response"),
        ERROR("error"),
        CHECK_START("check_start"),
        CHECK_FINISH("check_finish"),
        CAMERA_RESOLUTIONS("camera_resolutions"),
        ACTION_START("action_start"),
        ACTION_RESTART("action_restart"),
        ACTION_RECORD_START("action_record_start"),
        ACTION_RECORD_FINISH("action_record_finish"),
        ACTION_RECORD_SAVED("action_record_saved"),
        ACTION_FAILED("action_failed"),
        BRIGHTNESS_CHANGED("brightness_changed"),
        EMULATOR_CHECKER("emulator_checker"),
    }

    data class Context(
        val url: String? = null,
        val httpMethod: String? = null,
        val body: String? = null,
        val traceId: String? = null,
        val responseBody: String? = null,
        val actions: List<String>? = null,
        val action: String? = null,
        val attempts: Attempts? = null,
        val fatalError: String? = null,
        val minConfidence: Number? = null,
        val folderId: String? = null,
        val hash: String? = null,
        val videoInfo: JsonObject? = null,
        val outputSizes: List<String>? = null,
        val podiumVersion: List<String>? = null,
        val libSources: String? = null,
        val random: String? = null,
        val cameraInfo: CameraInfo? = null,
        val cor: Boolean? = null,
        val isDark: Boolean? = null,
        val darkness: Float? = null,
        val message: String? = null,
        val payload: String? = null,
        val phoneInfo: Payload.MetaData.PhoneInfo? = null,
        val error: ErrorContext? = null,
    ) {
        data class ErrorContext(val code: Int? = null, val traceId: String? = null)

        data class Attempts(
            val singleLeft: Int?,
            val singleCount: Int?,
            val commonLeft: Int?,
            val commonCount: Int?,
        )

        data class VideoInfo(
            val bitrate: String?,
            val duration: String,
            val encoder: String?,
            val frames: Int,
            val profile: Int,
            val level: Int,
            val fileSize: Long,
        )

        data class CameraInfo(
            val displaySize: Dimension,
            val videoSize: Dimension,
            val previewSize: Dimension,
            val sensorSize: DimensionF?,
            val focalLengths: List<Float>,
            val fieldOfViewAngles: List<DimensionF>?,
            val encoders: List<String>,
        ) {
            data class Dimension(val width: Int, val height: Int)
            data class DimensionF(val width: Float, val height: Float)
        }
    }
}
