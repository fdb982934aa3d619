package io.unico.sdk.security

/** Working state of the string decoders that use it. */
class DecodeCursor {
    @JvmField
    var index: Int = 0
}
