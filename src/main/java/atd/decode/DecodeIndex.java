package atd.decode;

/** Working state of the string decoders that use it. */
public final class DecodeIndex {
    public int value;
}
