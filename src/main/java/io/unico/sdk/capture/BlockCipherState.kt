package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class BlockCipherState {
    @JvmField
    var blockIndex: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var left: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var right: Int = 0

    companion object {
        @JvmStatic
        fun mix(value: Int): Int = throw HiddenClasses.missingDecoder("mix")

        @JvmStatic
        fun permuteKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("permuteKeys")

        @JvmStatic
        fun reorderKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("reorderKeys")

        @JvmStatic
        fun reverseKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("reverseKeys")

        @JvmStatic
        fun reverseSchedule(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("reverseSchedule")

        @JvmStatic
        fun round(value: Int): Int = throw HiddenClasses.missingDecoder("round")

        @JvmStatic
        fun roundFunction(value: Int): Int = throw HiddenClasses.missingDecoder("roundFunction")

        @JvmStatic
        fun swapKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("swapKeys")

        @JvmStatic
        fun transformKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("transformKeys")

        @JvmStatic
        fun updateKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("updateKeys")
    }
}
