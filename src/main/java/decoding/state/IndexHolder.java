package decoding.state;

/** Working state of the string decoders that use it. */
public final class IndexHolder {
    public int index;
}
