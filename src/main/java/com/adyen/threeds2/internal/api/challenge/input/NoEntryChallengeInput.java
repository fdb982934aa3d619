package com.adyen.threeds2.internal.api.challenge.input;

import io.unico.sdk.capture.HiddenClasses;

/**
 * The input sent when the cardholder submits the challenge without an answer. Its static helpers
 * stand in for the obfuscator's decoder, which these sources don't hold.
 */
public final class NoEntryChallengeInput extends ChallengeInput {

    public static long charKey(char value) {
        throw HiddenClasses.missingDecoder("charKey");
    }

    public static long charToLong(char value) {
        throw HiddenClasses.missingDecoder("charToLong");
    }

    public static long mapChar(char value) {
        throw HiddenClasses.missingDecoder("mapChar");
    }

    public static long toCode(char value) {
        throw HiddenClasses.missingDecoder("toCode");
    }

    public static long widenChar(char value) {
        throw HiddenClasses.missingDecoder("widenChar");
    }
}
