package LanleRex;

/** Working state of the string decoders that use it. */
public final class DecodeCursor {
    public int index;
    public int length;
    public int position;
}
