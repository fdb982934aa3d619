package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class MaskCursor {
    @JvmField
    var maskIndex: Int = 0
}
