package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class StringCursor {
    @JvmField
    var count: Int = 0
    @JvmField
    var current: Int = 0
    @JvmField
    var length: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var previous: Int = 0
    @JvmField
    var rotation: Int = 0
}
