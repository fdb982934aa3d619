package internal.codec;

/** Working state of the string decoders that use it. */
public final class DecodeState {
    public int index;
}
