package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class ByteCipherState {
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var index: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var previous: Char = '\u0000'
}
