package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class DecodeCursor {
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var index: Int = 0
    @JvmField
    var length: Int = 0
    @JvmField
    var offset: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var rotation: Int = 0
    @JvmField
    var shift: Int = 0
    @JvmField
    var size: Int = 0
    @JvmField
    var x: Int = 0
    @JvmField
    var y: Int = 0

    companion object {
        @JvmStatic
        fun expand(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("expand")
    }
}
