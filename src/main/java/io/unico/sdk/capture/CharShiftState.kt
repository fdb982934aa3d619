package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class CharShiftState {
    @JvmField
    var current: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var shift: Int = 0
}
