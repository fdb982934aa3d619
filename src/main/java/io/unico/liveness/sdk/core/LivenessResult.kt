/*
 * Outcomes of a liveness run: success with captured media, user closing, face-alignment timeout,
 * or an error with its code and message.
 */
package io.unico.liveness.sdk.core

import io.unico.liveness.sdk.core.model.OzAbstractMedia

sealed class LivenessResult {
    data class Success(
            val media: List<OzAbstractMedia>?
    ) : LivenessResult()

    object UserClosed : LivenessResult()

    object Timeout : LivenessResult()

    data class Error(
            val errorCode: Int,
            val error: String?
    ) : LivenessResult()
}
