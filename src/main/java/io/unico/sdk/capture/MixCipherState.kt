package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class MixCipherState {
    @JvmField
    var index: Int = 0
    @JvmField
    var mixed: Int = 0
}
