package LanleRex;

/** Working state of the string decoders that use it. */
public final class DecodeState5 {
    public char current;
    public int firstKey;
    public int index;
    public int length;
    public int secondKey;
    public int shift;
}
