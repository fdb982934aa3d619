package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class Temp {
    @JvmField
    var mixed: Char = '\u0000'
    @JvmField
    var value: Int = 0
}
