package com.adyen.threeds2;

import io.unico.sdk.capture.HiddenClasses;

/**
 * The outcome of a challenge. The static helpers of Cancelled stand in for the obfuscator's
 * decoder, which these sources don't hold.
 */
public abstract class ChallengeResult {

    public static final class Cancelled extends ChallengeResult {

        public static char c(int value, int offset, long key) {
            throw HiddenClasses.missingDecoder("c");
        }

        public static char decodeChar(int value, int offset, long key) {
            throw HiddenClasses.missingDecoder("decodeChar");
        }
    }
}
