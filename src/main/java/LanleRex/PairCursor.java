package LanleRex;

/** Working state of the string decoders that use it. */
public final class PairCursor {
    public int index;
}
