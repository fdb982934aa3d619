package LanleRex;

/** Working state of the string decoders that use it. */
public final class StringCipherState {
    public int index;
    public int offset;
    public int seed;
}
