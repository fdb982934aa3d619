package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class LongDecoderState {
    @JvmField
    var index: Int = 0
    @JvmField
    var seed: Int = 0
}
