package LanleRex;

/** Working state of the string decoders that use it. */
public final class State {
    public int index;
    public char value;
}
