package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class `access$onCaptureError` {
    @JvmField
    var onSystemClosedCameraTimeoutSession: Int = 0
}
