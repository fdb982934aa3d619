package decoder.support

/** Working state of the string decoders that use it. */
class CharDecodeState {
    @JvmField
    var index: Int = 0
}
