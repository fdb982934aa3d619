package atd.decode;

/** Working state of the string decoders that use it. */
public final class CharDecodeState {
    public int count;
    public char current;
    public int position;
    public int previous;
}
