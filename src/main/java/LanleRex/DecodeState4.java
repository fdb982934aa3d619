package LanleRex;

/** Working state of the string decoders that use it. */
public final class DecodeState4 {
    public char current;
    public int index;
    public int position;
    public int previous;
}
