package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class LoopState {
    @JvmField
    var counter: Int = 0
    @JvmField
    var value: Char = '\u0000'
}
