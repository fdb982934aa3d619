package LanleRex;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class DecodeState {
    public char checkValue;
    public int index;
    public int key;
    public char nextSeed;
    public int offset;

    public static char[] prepareBuffer(long key, char[] chars, int seed) {
        throw HiddenClasses.missingDecoder("prepareBuffer");
    }
}
