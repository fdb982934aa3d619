package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class KeyHolder {
    @JvmField
    var counter: Int = 0
    @JvmField
    var key: Int = 0
}
