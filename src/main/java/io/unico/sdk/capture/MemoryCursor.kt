package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class MemoryCursor {
    @JvmField
    var index: Int = 0
    @JvmField
    var offset: Int = 0
}
