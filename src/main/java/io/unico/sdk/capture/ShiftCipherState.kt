package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class ShiftCipherState {
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var index: Int = 0
    @JvmField
    var rotation: Int = 0
}
