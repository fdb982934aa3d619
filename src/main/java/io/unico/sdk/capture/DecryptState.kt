package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class DecryptState {
    @JvmField
    var colA: Int = 0
    @JvmField
    var colB: Int = 0
    @JvmField
    var first: Char = '\u0000'
    @JvmField
    var firstChar: Char = '\u0000'
    @JvmField
    var index: Int = 0
    @JvmField
    var offset: Int = 0
    @JvmField
    var pairIndex: Int = 0
    @JvmField
    var rowA: Int = 0
    @JvmField
    var rowB: Int = 0
    @JvmField
    var second: Char = '\u0000'
    @JvmField
    var secondChar: Char = '\u0000'

    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("prepare")
    }
}
