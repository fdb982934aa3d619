package com.adyen.threeds2.internal.util;

import java.util.Arrays;

import io.unico.sdk.capture.HiddenClasses;

/**
 * A string held as characters, so that destroy() can overwrite them; its value is null once
 * destroyed. Its static helper stands in for the obfuscator's decoder, which these sources don't
 * hold.
 */
public final class DestroyableString {

    private char[] value;

    public DestroyableString(String value) {
        this.value = value.toCharArray();
    }

    public String getValue() {
        return value != null ? new String(value) : null;
    }

    public void destroy() {
        if (value != null) {
            Arrays.fill(value, '\0');
            value = null;
        }
    }

    public static void nextBlock(Object state, Object next) {
        throw HiddenClasses.missingDecoder("nextBlock");
    }
}
