package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class ReverseState {
    @JvmField
    var index: Int = 0
    @JvmField
    var length: Int = 0
}
