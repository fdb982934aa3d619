package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class ByteCipherState {
    @JvmField
    var blockIndex: Int = 0
    @JvmField
    var current: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var keyChar: Int = 0
    @JvmField
    var left: Int = 0
    @JvmField
    var offset: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var previous: Int = 0
    @JvmField
    var right: Int = 0
    @JvmField
    var shift: Int = 0
}
