package atd.util;

/** Working state of the string decoders that use it. */
public final class DescrambleState {
    public int index;
}
