package LanleRex;

/** Working state of the string decoders that use it. */
public final class CipherState {
    public int col1;
    public int col2;
    public char firstChar;
    public int index;
    public int row1;
    public int row2;
    public char secondChar;
}
