package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class LongCursor {
    @JvmField
    var longIndex: Int = 0
}
