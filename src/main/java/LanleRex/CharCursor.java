package LanleRex;

/** Working state of the string decoders that use it. */
public final class CharCursor {
    public char current;
    public int index;
    public int shift;
}
