package LanleRex;

/** Working state of the string decoders that use it. */
public final class DecodeState3 {
    public int index;
}
