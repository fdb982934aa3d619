package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class BlockState {
    @JvmField
    var index: Int = 0
    @JvmField
    var left: Int = 0
    @JvmField
    var right: Int = 0

    companion object {
        @JvmStatic
        fun reverseKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("reverseKeys")

        @JvmStatic
        fun roundFunction(value: Int): Int = throw HiddenClasses.missingDecoder("roundFunction")
    }
}
