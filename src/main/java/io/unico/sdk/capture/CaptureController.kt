/*
 * Runs a capture session through the session manager and, once it starts, either reports a fixed
 * description or submits a capture request and reports its outcome to the callback. Both public
 * methods go through ImeSession, which sets up and starts the target using values taken from the
 * parameters. The action each one supplies runs only from the start-success callback. Requests run
 * as coroutines on the injected dispatcher (Dispatchers.IO by default), because the controller is
 * its own scope.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CaptureController(
    private val source: CaptureRepository,
    private val target: CaptureSessionManager,
    private val listener: CaptureListener,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {

    /**
     * The context holds only the dispatcher and no Job, so launched coroutines share no parent
     * that could cancel them together.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher

    fun deliverResult(event: CaptureParameters, view: CaptureCallback, description: String) {
        ImeSession(event, view, SessionStartAction(view, description))
    }

    fun requestCapture(event: CaptureParameters, residencyCode: String, cpf: String, birthday: String, view: CaptureCallback) {
        ImeSession(event, view, LaunchAction(cpf, birthday, residencyCode, view))
    }

    private suspend fun launchSession(
        delegate: CaptureRequest,
        view: CaptureCallback
    ) {
        // Any result other than Success becomes RequestFailed. A Success value is cast to String,
        // so a non-String value throws inside the coroutine.
        when (val result = source.execute(delegate)) {
            is CaptureResult.Success -> view.onSuccess(
                result.value() as String
            )
            else -> view.onError(
                CaptureError.RequestFailed
            )
        }
    }

    private fun ImeSession(
        event: CaptureParameters,
        view: CaptureCallback,
        onStart: () -> Unit
    ) {
        // The target is configured, then prepared, then started, in that order.
        target.configure(event.environment())
        target.prepare()
        target.start(
            event.sessionId(),
            CaptureListener.create(
                event.clientId(),
                event.clientKey(),
                CaptureParameters.dispatch(
                    arrayOf<Any>(event),
                    949835651,
                    -949835651,
                    System.identityHashCode(event)
                ) as String
            ),
            event.residencyCode(),
            event.cpf(),
            {
                onStart()
            },
            {
                // If the start fails, RequestFailed is reported and onStart never runs.
                view.onError(CaptureError.RequestFailed)
            }
        )
    }

    private class SessionStartAction(
        private val view: CaptureCallback,
        private val description: String
    ) : () -> Unit {

        override fun invoke() {
            view.onSuccess(description)
        }
    }

    /**
     * This class is inner so that it can use the controller's scope, launchSession and target.
     */
    private inner class LaunchAction(
        private val cpf: String,
        private val birthday: String,
        private val residencyCode: String,
        private val view: CaptureCallback
    ) : () -> Unit {

        override fun invoke() {
            launch {
                // target.identifier() is read only when the action runs, which is after the
                // session has started.
                launchSession(
                    CaptureRequest(cpf, birthday, residencyCode, target.identifier()),
                    view
                )
            }
        }
    }
}
