package io.unico.sdk.capture

import android.content.Context
import com.jalvolia.sdk.JalvoLiaFaceScanProcessor
import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback
import com.jalvolia.sdk.JalvoLiaSessionActivity
import com.jalvolia.sdk.JalvoLiaSessionResult
import com.jalvolia.sdk.JalvoLiaSessionStatus

// The parts of the JalvoLia capture screen's flows: the liveness flow (CaptureFaceScanProcessor)
// and the integrations flow (IntegrationsCapture).

/** Hears the capture screen's outcome and gets the selfies that it needs encrypted. */
interface CaptureCallbacks {
    fun onActivityDestroyed()

    fun onResult(result: CaptureResult, data: LivenessData?, onDone: () -> Unit = {})

    fun requestEncryption(request: EncryptionRequest, callback: EncryptionCallback)

    fun onPredict(hint: Boolean)
}

/** What the host app is asked to encrypt: the result of a face-scan session. */
class EncryptionRequest(val sessionResult: JalvoLiaSessionResult)

interface EncryptionCallback {
    fun onEncrypted(selfie: String?)
}

/** Builds the encryption request of a session result. */
class LocaleProvider {
    fun create(sessionResult: JalvoLiaSessionResult) = EncryptionRequest(sessionResult)
}

/** The labels of a liveness result. */
class ResultMetadata(val leading: String, val middle: String, val trailing: String)

/** What the liveness flow hands on with its result: its labels, step, attempts and state. */
class LivenessData(val metadata: ResultMetadata, val index: Int, val attempts: Int?, val completed: Boolean)

/** A step's answer: the blob that the engine goes on with. */
class StepPayload(private val scanResultBlob: String) {
    fun getScanResultBlob() = scanResultBlob
}

class StepResponse(private val payload: StepPayload) {
    fun getPayload() = payload
}

class StepError(val message: String)

interface FlowListener {
    fun onReady()

    suspend fun requestPayload(): String

    fun onAbort(abort: Boolean)

    fun onFinished()

    fun onResponse(response: StepResponse)

    fun onError(error: StepError)
}

/**
 * The steps of the liveness flow: which step the session is at, and the steps' attempts. Each
 * step's answer comes from the capture server, which these sources don't reach: a started step
 * ends in onError.
 */
class SelfieSetup {
    private var index = 0
    private var attempts = 0

    fun updateIndex(index: Int) {
        this.index = index
    }

    fun attemptCount() = attempts

    fun statusFlag() = attempts > 0 && index == 0

    fun start(label: String, listener: FlowListener) {
        attempts++
        listener.onReady()
        listener.onError(StepError("no capture server answers step $label"))
    }
}

// The registry's names of the liveness screen's parts.
typealias JalvoLiaDependency = SelfieSetup
typealias FlatListPosition = LocaleProvider

/** What a completed session gives: its result. */
class CaptureContent(val sessionResult: JalvoLiaSessionResult)

/** A completed session gives its content; any other ends in the capture error. */
class SessionResultMapper {
    fun map(sessionResult: JalvoLiaSessionResult?): CaptureResult =
        if (sessionResult?.status == JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            CaptureResult.Content(CaptureContent(sessionResult))
        } else {
            CaptureResult.Code(CAPTURE_ERROR_CODE)
        }

    private companion object {
        const val CAPTURE_ERROR_CODE = 11
    }
}

/** The integrations flow: one face-scan session, whose result goes to onSuccess when it completed. */
class IntegrationsCapture(
    sessionToken: String,
    context: Context,
    private val onSuccess: (JalvoLiaSessionResult) -> Unit,
    private val onError: () -> Unit
) : JalvoLiaFaceScanProcessor {
    init {
        try {
            JalvoLiaSessionActivity.createAndLaunchSession(context, this, sessionToken)
        } catch (e: Exception) {
            onError()
        }
    }

    override fun processSessionWhileJalvoLiaSDKWaits(
        sessionResult: JalvoLiaSessionResult,
        faceScanResultCallback: JalvoLiaFaceScanResultCallback
    ) {
        faceScanResultCallback.cancel()
        if (sessionResult.status == JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            onSuccess(sessionResult)
        } else {
            onError()
        }
    }
}
