package decoder.support

import io.unico.sdk.capture.HiddenClasses

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class BlockCipherState {
    @JvmField
    var index: Int = 0
    @JvmField
    var left: Int = 0
    @JvmField
    var right: Int = 0

    companion object {
        @JvmStatic
        fun permuteKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("permuteKeys")

        @JvmStatic
        fun substitute(value: Int): Int = throw HiddenClasses.missingDecoder("substitute")
    }
}
