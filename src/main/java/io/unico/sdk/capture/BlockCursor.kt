package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class BlockCursor {
    @JvmField
    var blockIndex: Int = 0
    @JvmField
    var index: Int = 0
}
