package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class LongCipherState {
    @JvmField
    var cursor: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var key: Int = 0
    @JvmField
    var offset: Int = 0

    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("prepare")
    }
}
