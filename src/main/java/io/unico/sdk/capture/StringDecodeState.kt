package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class StringDecodeState {
    @JvmField
    var index: Int = 0
    @JvmField
    var key: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var previousPosition: Int = 0
}
