package com.adyen.threeds2.internal.event;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Its static helper stands in for the obfuscator's decoder, which these sources don't hold.
 */
public final class CompletionEventImpl {

    public static void advance(Object state, Object next) {
        throw HiddenClasses.missingDecoder("advance");
    }
}
