package io.unico.sdk.security;

import io.unico.sdk.capture.HiddenClasses;

/** The string decoder's helper; it stands in for the obfuscator's decoder, which these sources don't hold. */
public final class getDeviceId {

    public static char[] getViewModel(long key, char[] chars, int seed) {
        throw HiddenClasses.missingDecoder("getViewModel");
    }
}
