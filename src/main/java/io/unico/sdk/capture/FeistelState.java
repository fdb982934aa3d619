package io.unico.sdk.capture;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class FeistelState {
    public int index;
    public int left;
    public int right;

    public static void permuteKeys(int[] keys) {
        throw HiddenClasses.missingDecoder("permuteKeys");
    }

    public static int roundFunction(int value) {
        throw HiddenClasses.missingDecoder("roundFunction");
    }
}
