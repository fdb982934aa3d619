package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class CharCipherState {
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var index: Int = 0
    @JvmField
    var key: Int = 0
    @JvmField
    var offset: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var shift: Int = 0

    companion object {
        @JvmStatic
        fun expand(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("expand")

        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("prepare")

        @JvmStatic
        fun transform(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("transform")
    }
}
