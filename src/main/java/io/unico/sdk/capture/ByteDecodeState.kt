package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class ByteDecodeState {
    @JvmField
    var count: Int = 0
    @JvmField
    var current: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var previous: Int = 0
}
