package io.unico.sdk.capture

/**
 * The state that the builder shares with the SDK's other layers: the origins it was given, with
 * their versions, and whether a capture has been built since the state was last reset.
 */
object SdkBridge {
    private val originValues = HashMap<String, String>()
    private var capturePrepared = false

    fun setOriginValue(origin: String, value: String) {
        originValues[origin] = value
    }

    fun prepareCapture() {
        capturePrepared = true
    }

    fun resetCaptureState() {
        capturePrepared = false
    }
}
