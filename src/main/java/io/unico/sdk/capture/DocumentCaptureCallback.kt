package io.unico.sdk.capture

/** The document image, encoded in Base64. */
class DocumentCaptureResult(val base64: String?)

/** Hears the outcome of the document screen. */
interface DocumentCaptureCallback {
    fun onSuccess(result: DocumentCaptureResult)

    fun onTimeout()

    fun onCancel()
}

/** The errors of the document screen's set-up. */
enum class ErrorMessages(val message: String) {
    INVALID_DOCUMENT_TYPE("the document type is not one that the document screen frames")
}
