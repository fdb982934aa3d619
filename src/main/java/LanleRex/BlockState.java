package LanleRex;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class BlockState {
    public int left;
    public int pos;
    public int right;

    public static void expandKey(int[] keys) {
        throw HiddenClasses.missingDecoder("expandKey");
    }

    public static int substitute(int value) {
        throw HiddenClasses.missingDecoder("substitute");
    }
}
