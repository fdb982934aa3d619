package io.unico.liveness.sdk.screens.presentation

import android.content.Context
import android.graphics.RectF
import android.util.Size
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.databinding.ActivityActionBinding

/** The liveness screen (View) and the presenter that runs its actions. */
interface LivenessMVPContract {
    interface View : ScreenHost {
        fun setFaceFitted(value: Boolean)
        fun updateHint(messageResId: Int, icon: Icon? = null)
        fun updateFrameRelativeHeight(relativeHeight: Float)
        fun startScan()
        fun stopScan()
        fun showActionTimeoutDialog()
        fun lowLightDetected(level: Float)
        fun updateBounds(analyzedSize: Size, boundingBox: RectF)
        fun updateLogText(log: String)

        /** Ends the check with an OzLivenessResultCode (-1 for success) and its media or message. */
        fun shutDown(reason: Int, result: List<OzAbstractMedia>? = null, message: String? = null)
    }

    interface Presenter {
        var shutDowned: Boolean
        val previewSize: Size?

        fun bind(binding: ActivityActionBinding, context: Context)
        fun startLiveness(context: Context, actions: List<OzAction>)
        fun restartCurrentAction()
        fun stopLiveness()
        fun switchDebugVisualization(allow: Boolean)
        fun onDestroy()
    }
}
