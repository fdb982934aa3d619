package io.unico.liveness.sdk.core.model

import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.podium.entity.AnalysisResult

/**
 * A liveness action: the gesture that the user is asked for, the tag of its media and the hint
 * shown while it is recorded. Screens pass actions by ordinal, so the order is part of the API.
 */
enum class OzAction(val ozMediaTag: OzMediaTag, hintResId: Int) {
    Smile(OzMediaTag.VideoSelfieSmile, R.string.action_hint_smile),
    EyeBlink(OzMediaTag.VideoSelfieEyes, R.string.action_hint_eye_blink),
    HeadUp(OzMediaTag.VideoSelfieHigh, R.string.action_hint_head_up),
    HeadDown(OzMediaTag.VideoSelfieDown, R.string.action_hint_head_down),
    HeadLeft(OzMediaTag.VideoSelfieLeft, R.string.action_hint_head_left),
    HeadRight(OzMediaTag.VideoSelfieRight, R.string.action_hint_head_right),
    Scan(OzMediaTag.VideoSelfieScan, R.string.action_hint_scan),
    OneShot(OzMediaTag.VideoSelfieOneShot, R.string.action_hint_OK_intermediate),
    Blank(OzMediaTag.Blank, R.string.action_hint_OK_intermediate);

    val hint = AnalysisResult.Hint(hintResId)
}
