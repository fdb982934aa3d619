package io.unico.sdk.capture

/** Working state of the string decoders that use it. */
class PairCipherState {
    @JvmField
    var first: Char = '\u0000'
    @JvmField
    var firstChar: Char = '\u0000'
    @JvmField
    var firstColumn: Int = 0
    @JvmField
    var firstRow: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var second: Char = '\u0000'
    @JvmField
    var secondChar: Char = '\u0000'
    @JvmField
    var secondColumn: Int = 0
    @JvmField
    var secondRow: Int = 0
}
