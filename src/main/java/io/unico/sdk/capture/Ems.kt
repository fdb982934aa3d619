package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class Ems {
    @JvmField
    var firstChar: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var n: Int = 0
    @JvmField
    var secondChar: Int = 0
    @JvmField
    var x1: Int = 0
    @JvmField
    var y1: Int = 0
    @JvmField
    var y2: Int = 0
}
