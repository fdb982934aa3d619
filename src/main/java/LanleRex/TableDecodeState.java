package LanleRex;

/** Working state of the string decoders that use it. */
public final class TableDecodeState {
    public int index;
    public int length;
}
