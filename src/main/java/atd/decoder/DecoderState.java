package atd.decoder;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class DecoderState {
    public int offset;
    public int position;

    public static char[] prepare(long key, char[] chars, int seed) {
        throw HiddenClasses.missingDecoder("prepare");
    }
}
