/*
 * Fetches a capture result from the repository and passes it to the callback as either success
 * data or an error.
 */
package io.unico.sdk.capture

class InputTypeDispatcher(
    private val repository: CaptureRepository,
    private val callback: CaptureContract.Callback
) : CaptureContract.Handler {

    override suspend fun handle(challenge: String, token: String, title: String) {
        // Each call ends in exactly one callback, made after the suspending fetch returns.
        when (
            val event =
                repository.fetch(challenge, token, title)
        ) {
            is CaptureResult.Success -> {
                callback.onSuccess(
                    event.data as CaptureResponse
                )
            }

            else -> {
                // Any result that is not a Success is cast to Failure.
                callback.onError(
                    (event as CaptureResult.Failure).error
                )
            }
        }
    }
}
