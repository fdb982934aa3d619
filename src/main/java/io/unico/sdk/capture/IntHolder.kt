package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class IntHolder {
    @JvmField
    var index: Int = 0
    @JvmField
    var size: Int = 0
}
