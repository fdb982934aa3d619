package codec.cursor;

/** Working state of the string decoders that use it. */
public final class LongCursor {
    public int index;
}
