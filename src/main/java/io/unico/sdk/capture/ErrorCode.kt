package io.unico.sdk.capture

/** The errors that the capture screens report to their listeners, with code and description. */
enum class ErrorCode(val code: Int, val description: String) {
    ANALYSIS_FAILED(1, "the camera frame could not be analysed"),
    CAMERA_BIND_FAILED(2, "the camera could not be started"),
    RESULT_FAILED(3, "the captured image could not be delivered")
}
