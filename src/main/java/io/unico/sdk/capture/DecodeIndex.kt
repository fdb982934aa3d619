package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class DecodeIndex {
    @JvmField
    var position: Int = 0
}
