package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class DecoderState {
    @JvmField
    var count: Int = 0
    @JvmField
    var counter: Int = 0
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var index: Int = 0
    @JvmField
    var offset: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var previous: Char = '\u0000'
    @JvmField
    var shift: Int = 0
    @JvmField
    var value: Char = '\u0000'

    companion object {
        @JvmStatic
        fun decode(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("decode")
    }
}
