/*
 * Adapts capture listener events onto a CaptureCoordinator: display hints pass straight through,
 * release dispatches the stored result, and callback or pending work blocks the calling thread
 * until the coordinator finishes.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking

class DisplayHintDispatcher(
    private var list: CaptureCoordinator,
    private var relative: CaptureResult
) : CaptureListener {
    override fun onDisplayHint(visible: Boolean) {
        list.displayHintListener.invoke(visible)
    }

    override fun release() {
        list.dispatchResult(relative)
    }

    override fun handleCallback(handler: CaptureCallback) {
        // Completion is recorded before branching, so the coordinator's flag is set either way.
        list.callbackCompleted = handler.isCompleted()
        if (handler.isCompleted()) release()
        else runBlocking {
            list.awaitCallback()
        }
    }

    override fun bindToken(token: CaptureToken) {
        // The token is not used; binding always dispatches a Failure result instead of the stored
        // one.
        val msg = CaptureResult.Failure(37)
        list.dispatchResult(msg)
    }

    override fun runBlockingDispatch() {
        runBlocking {
            list.dispatchPending()
        }
    }

    // Falls back to an empty string when no label is produced.
    override suspend fun getLabel(): String {
        return list.labelProvider(
            relative
        ) ?: ""
    }
}
