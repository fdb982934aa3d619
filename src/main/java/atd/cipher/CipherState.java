package atd.cipher;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class CipherState {
    public int index;
    public int key;
    public int left;
    public int right;

    public static int mix(int value) {
        throw HiddenClasses.missingDecoder("mix");
    }

    public static void reverse(int[] keys) {
        throw HiddenClasses.missingDecoder("reverse");
    }
}
