package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helper stands in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class StringDecodeState {
    @JvmField
    var index: Int = 0
    @JvmField
    var key: Int = 0
    @JvmField
    var position: Int = 0
    @JvmField
    var previousPosition: Int = 0

    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, seed: Int): CharArray = throw HiddenClasses.missingDecoder("prepare")
    }
}
