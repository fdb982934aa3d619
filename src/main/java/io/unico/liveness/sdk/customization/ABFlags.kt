package io.unico.liveness.sdk.customization

import com.google.gson.annotations.SerializedName

/**
 * Settings that the analysis server hands out (A/B testing configuration); an absent value leaves
 * OzConfig's default.
 */
internal data class ABFlags(
    @SerializedName("record_settings") val recordSettings: RecordSettings? = null,
    @SerializedName("short_action_duration") val shortActionDuration: Int? = null,
    @SerializedName("save_failed_action_video") val saveFailedActionVideo: Boolean? = null,
    @SerializedName("camera_configuration") val cameraConfiguration: CameraConfiguration? = null,
    @SerializedName("disallow_multiple_outputs") val disallowMultipleOutputs: Boolean? = null,
    @SerializedName("optimize_semi_planar") val optimizeSemiPlanar: Boolean? = null,
    @SerializedName("send_best_shot") val sendBestShot: Boolean? = null,
    @SerializedName("send_on_device_frames") val sendOnDeviceFrames: Boolean? = null,
    @SerializedName("camera_x_enabled") val cameraXEnabled: Boolean? = null,
    @SerializedName("encoders_banned") val encodersBanned: List<String>? = null,
    @SerializedName("attempts_count") val attemptsCount: AttemptsCount? = null,
    @SerializedName("log_level") val logLevel: String? = null,
    @SerializedName("podium_rules") val podiumRules: String? = null,
) {
    data class RecordSettings(val bitrate: Int? = null, val resolution: Resolution? = null)

    data class Resolution(val width: Int, val height: Int)

    data class CameraConfiguration(
        val orientation: Int? = null,
        @SerializedName("preview_rotation") val previewRotation: Int? = null,
        @SerializedName("native_nv") val nativeNV: Boolean? = null,
        @SerializedName("swap_uv") val swapUV: Boolean? = null,
    )

    data class AttemptsCount(val single: Int, val common: Int)
}
