package io.unico.liveness.sdk.podium.entity

import android.graphics.Bitmap
import io.unico.liveness.sdk.customization.Icon

/** What the analysis of the camera frames tells the liveness screen to do next. */
sealed class AnalysisResult {
    object NoAction : AnalysisResult()
    object NoFace : AnalysisResult()
    object GestureSuccess : AnalysisResult()
    object StartCapture : AnalysisResult()
    object Success : AnalysisResult()
    object Flare : AnalysisResult()
    object PreparingTimeOut : AnalysisResult()
    object ActionTimeOut : AnalysisResult()

    data class Hint(val messageResId: Int, val icon: Icon? = null) : AnalysisResult()

    /** The face left the frame; rule names what went wrong when a rule says so. */
    data class Restart(val rule: Rule? = null) : AnalysisResult()

    data class OneShotSuccess(val bitmap: Bitmap) : AnalysisResult()

    data class Failure(val throwable: Throwable) : AnalysisResult()

    /** A broken rule: its hint and the key that the journal records. */
    data class Rule(val messageResId: Int, val message_key: String)
}
