package io.unico.sdk.capture

import androidx.lifecycle.lifecycleScope
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.LivenessResult
import io.unico.liveness.sdk.core.LivenessResultContract
import io.unico.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.launch

/**
 * Runs the liveness check of the Dorothy screen: the liveness screen for the actions, then the
 * media go to the host app, which answers with its verdict. The answer RETRY shows the try-again
 * screen, whose button runs the check again; any other answer is the result, and the screen ends.
 * A check that does not finish is reported as an error.
 */
class DorothyCapture(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val controller: DorothyController?,
    private val sessionId: Int,
    private val awaitResult: suspend (DorothyEvent) -> String,
    private val onFinish: () -> Unit,
    private val token: String,
) {
    private val launcher = activity.registerForActivityResult(LivenessResultContract()) { onLivenessResult(it) }

    fun start() {
        runCatching { launcher.launch(actions) }.onFailure { fail(it.message) }
    }

    private fun onLivenessResult(result: LivenessResult) {
        if (result !is LivenessResult.Success) {
            fail((result as? LivenessResult.Error)?.error ?: result.javaClass.simpleName)
            return
        }
        activity.showPredictLoading()
        activity.lifecycleScope.launch {
            val answer = awaitResult(DorothyEvent.Captured(sessionId, token, result.media.orEmpty().map { it.path }))
            if (answer == RETRY) {
                activity.showTryAgainScreen { start() }
            } else {
                controller?.sendEvent(DorothyEvent.Finished(answer), null) { finish() }
            }
        }
    }

    private fun fail(detail: String?) {
        controller?.sendEvent(DorothyEvent.Error(DorothyErrors.LivenessFailed.error()), detail) { finish() }
    }

    private fun finish() {
        onFinish()
        activity.finish()
    }

    companion object {
        const val RETRY = "retry"
    }
}
