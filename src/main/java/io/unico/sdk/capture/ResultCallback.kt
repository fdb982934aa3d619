package io.unico.sdk.capture

/** The host app's answer to an event sent with DorothyController.sendEventForResult. */
interface ResultCallback {
    fun onResult(message: String?)
}
