package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

/** Hears the errors of the camera screens' frame analysis. */
interface CaptureListener {
    fun onError(error: ErrorBio)
}
