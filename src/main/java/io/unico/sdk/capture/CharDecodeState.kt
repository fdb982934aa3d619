package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class CharDecodeState {
    @JvmField
    var count: Int = 0
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var first: Char = '\u0000'
    @JvmField
    var firstColumn: Int = 0
    @JvmField
    var firstRow: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var length: Int = 0
    @JvmField
    var offset: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var previous: Char = '\u0000'
    @JvmField
    var rotation: Int = 0
    @JvmField
    var second: Char = '\u0000'
    @JvmField
    var secondColumn: Int = 0
    @JvmField
    var secondRow: Int = 0
    @JvmField
    var shift: Int = 0

    companion object {
        @JvmStatic
        fun decodeBuffer(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("decodeBuffer")
    }
}
