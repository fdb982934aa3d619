package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class DecodeState {
    @JvmField
    var charA: Char = '\u0000'
    @JvmField
    var charB: Char = '\u0000'
    @JvmField
    var count: Int = 0
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var firstChar: Char = '\u0000'
    @JvmField
    var firstColumn: Int = 0
    @JvmField
    var firstRow: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var key: Int = 0
    @JvmField
    var length: Int = 0
    @JvmField
    var limit: Int = 0
    @JvmField
    var nextChar: Char = '\u0000'
    @JvmField
    var position: Int = 0
    @JvmField
    var previous: Int = 0
    @JvmField
    var secondChar: Char = '\u0000'
    @JvmField
    var secondColumn: Int = 0
    @JvmField
    var secondRow: Int = 0
    @JvmField
    var seed: Int = 0
    @JvmField
    var shift: Int = 0
    @JvmField
    var value: Char = '\u0000'
}
