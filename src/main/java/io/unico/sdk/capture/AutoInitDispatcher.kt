package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class AutoInitDispatcher {
    @JvmField
    var index: Int = 0
}
