package com.adyen.threeds2.internal.api.challenge.input;

import io.unico.sdk.capture.HiddenClasses;

/**
 * The input sent when the cardholder cancels the challenge. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
public final class CancelledChallengeInput extends ChallengeInput {

    public static void advance(Object state, Object next) {
        throw HiddenClasses.missingDecoder("advance");
    }

    public static void advanceIndex(Object state, Object next) {
        throw HiddenClasses.missingDecoder("advanceIndex");
    }

    public static void nextIndex(Object state, Object next) {
        throw HiddenClasses.missingDecoder("nextIndex");
    }
}
