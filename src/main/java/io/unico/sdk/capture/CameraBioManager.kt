package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

/** The selfie image, encoded in Base64. */
class SelfieResult(val base64: String?)

/** Hears the outcome of the selfie screen. onSuccess is given the action that closes the screen. */
interface CameraBioManager {
    fun onSuccess(result: SelfieResult, close: () -> Unit)

    fun onError(error: ErrorBio)

    fun onUserCancel()

    fun onSessionTimeout()

    fun onAutoCaptureTimeout()
}
