package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class CipherState {
    @JvmField
    var col1: Int = 0
    @JvmField
    var col2: Int = 0
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var first: Char = '\u0000'
    @JvmField
    var firstChar: Char = '\u0000'
    @JvmField
    var firstCol: Int = 0
    @JvmField
    var firstColumn: Int = 0
    @JvmField
    var firstRow: Int = 0
    @JvmField
    var index: Int = 0
    @JvmField
    var key: Int = 0
    @JvmField
    var left: Int = 0
    @JvmField
    var length: Int = 0
    @JvmField
    var offset: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var right: Int = 0
    @JvmField
    var row1: Int = 0
    @JvmField
    var row2: Int = 0
    @JvmField
    var second: Char = '\u0000'
    @JvmField
    var secondChar: Char = '\u0000'
    @JvmField
    var secondCol: Int = 0
    @JvmField
    var secondColumn: Int = 0
    @JvmField
    var secondRow: Int = 0
    @JvmField
    var seed: Int = 0
    @JvmField
    var shift: Int = 0
    @JvmField
    var step: Int = 0
    @JvmField
    var value: Char = '\u0000'

    companion object {
        @JvmStatic
        fun decode(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("decode")

        @JvmStatic
        fun feistel(value: Int): Int = throw HiddenClasses.missingDecoder("feistel")

        @JvmStatic
        fun mix(value: Int): Int = throw HiddenClasses.missingDecoder("mix")

        @JvmStatic
        fun permuteKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("permuteKeys")

        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("prepare")

        @JvmStatic
        fun prepareKey(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("prepareKey")

        @JvmStatic
        fun prepareKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("prepareKeys")

        @JvmStatic
        fun reorderKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("reorderKeys")

        @JvmStatic
        fun reverseKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("reverseKeys")

        @JvmStatic
        fun rotateKey(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("rotateKey")

        @JvmStatic
        fun roundFunction(value: Int): Int = throw HiddenClasses.missingDecoder("roundFunction")

        @JvmStatic
        fun toggleKeyOrder(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("toggleKeyOrder")

        @JvmStatic
        fun transformKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("transformKeys")

        @JvmStatic
        fun updateKeys(keys: IntArray?): Unit = throw HiddenClasses.missingDecoder("updateKeys")
    }
}
