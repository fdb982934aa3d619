package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class DecodeRange {
    @JvmField
    var length: Int = 0
    @JvmField
    var position: Int = 0
}
