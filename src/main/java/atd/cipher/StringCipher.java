package atd.cipher;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class StringCipher {
    public int index;
    public int offset;

    public static char[] decode(long key, char[] chars, int seed) {
        throw HiddenClasses.missingDecoder("decode");
    }
}
