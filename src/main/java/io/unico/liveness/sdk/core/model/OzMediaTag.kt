package io.unico.liveness.sdk.core.model

/**
 * The tag that the analysis server files a media under; value is the tag as sent.
 */
enum class OzMediaTag(val value: String) {
    Blank("video_selfie_blank"),
    VideoSelfieLeft("video_selfie_left"),
    VideoSelfieRight("video_selfie_right"),
    VideoSelfieDown("video_selfie_down"),
    VideoSelfieHigh("video_selfie_high"),
    VideoSelfieSmile("video_selfie_smile"),
    VideoSelfieEyes("video_selfie_eyes"),
    VideoSelfieScan("video_selfie_scan"),
    VideoSelfieOneShot("video_selfie_oneshot"),
}
