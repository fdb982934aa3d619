package LanleRex;

/** Working state of the string decoders that use it. */
public final class StringCipherState {
    public char current;
    public int index;
    public int offset;
    public int position;
    public int previous;
    public int seed;
}
