package com.adyen.threeds2.internal.util;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Stands in for the obfuscator's string decoder, which these sources don't hold; an empty string
 * stays empty.
 */
public final class StringObfuscator {

    private StringObfuscator() {
    }

    public static String deobfuscate(String value) {
        if (value.isEmpty()) {
            return value;
        }
        throw HiddenClasses.missingDecoder("deobfuscate");
    }
}
