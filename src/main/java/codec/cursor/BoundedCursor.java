package codec.cursor;

/** Working state of the string decoders that use it. */
public final class BoundedCursor {
    public int index;
    public int length;
}
