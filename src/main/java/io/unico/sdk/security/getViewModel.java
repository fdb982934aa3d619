package io.unico.sdk.security;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class getViewModel {
    public int getSecurityResult;
    public int values_2;
    public int UnicoSecuritySDK;

    public static void getSecurityResult(int[] keys) {
        throw HiddenClasses.missingDecoder("getSecurityResult");
    }

    public static int getSecurityResult(int value) {
        throw HiddenClasses.missingDecoder("getSecurityResult");
    }
}
