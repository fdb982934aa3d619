package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class StreamCipherState {
    @JvmField
    var index: Int = 0
    @JvmField
    var key: Int = 0
    @JvmField
    var keyChar: Char = '\u0000'
    @JvmField
    var nextKey: Char = '\u0000'
    @JvmField
    var offset: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var streamIndex: Int = 0

    companion object {
        @JvmStatic
        fun expand(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("expand")

        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("prepare")

        @JvmStatic
        fun unpack(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("unpack")
    }
}
