package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class TransformState {
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var index: Int = 0
    @JvmField
    var step: Int = 0
}
