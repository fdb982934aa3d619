package decoder.support

/** Working state of the string decoders that use it. */
class DecoderState {
    @JvmField
    var index: Int = 0
}
