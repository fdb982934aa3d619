package io.unico.liveness.sdk.core

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import io.unico.liveness.sdk.core.model.OzAction

/**
 * Contract used for Liveness check
 */
class LivenessResultContract : ActivityResultContract<List<OzAction>, LivenessResult>() {

    /**
     * Creates an intent to launch a liveness check
     *
     * @param context the context the activities launching under
     * @param actions a list of actions to run, should only contain actions with 'allowedInSdk' property set to 'true"
     *
     * @return intent to start SDK activity
     */
    override fun createIntent(context: Context, actions: List<OzAction>): Intent {
        // context is not used. The intent comes entirely from the action list.
        return OzLivenessSDK.createStartIntent(actions)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): LivenessResult {
        return when (resultCode) {
            Activity.RESULT_OK -> {
                val results = OzLivenessSDK.getResultFromIntent(intent)
                val checkedResults =
                        results.takeUnless { it.isNullOrEmpty() }
                LivenessResult.Success(checkedResults)
            }

            // Only these two codes get their own result type. Every other code, including unknown
            // ones, becomes Error with whatever message the intent carries, which may be null.
            OzLivenessResultCode.USER_CLOSED_LIVENESS -> LivenessResult.UserClosed
            OzLivenessResultCode.FACE_ALIGNMENT_TIMEOUT -> LivenessResult.Timeout
            else -> LivenessResult.Error(resultCode, OzLivenessSDK.getErrorFromIntent(intent))
        }
    }
}
