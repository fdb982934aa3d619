package com.adyen.threeds2.internal.security.checker;

import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.StringObfuscator;

import java.util.Arrays;
import java.util.List;

import io.unico.sdk.capture.HiddenClasses;

public final class MaliciousApps {

    static {
        System.loadLibrary("aa867d");
    }

    private MaliciousApps() {
        throw new NoConstructorException();
    }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException; a fresh list with fresh decodes is built on each call.
     */
    public static List<String> asList() {
        return Arrays.asList(
                decode("RTFGeVkzMWNjQU5EU2c0V1pRZERkQ0JHQmhwY0NRQGR6UmNFUkktQmkwaUpHcGtDbTRuV2xnMmFXazViUQ"),
                decode("RXdOWklIRTZIR2s4ZmhnNVNWVndEUVlORVVnc1RSVWRIeGNfZkRnRmVIUUBkMlozVWg1WWFrZGRFSHhMSmp3VUkzNTlmanRKS1R0MGNXUkxIVlJwSFFZ"),
                decode("V3pkVEdHZ3hWSGN5VzFKaE1saEZQRzBzQ0RJQE9GZy1OaHRRSVFWYk1Id1NSem8yU0I5TmZGYw")
        );
    }

    private static String decode(final String input) {
        return (String) dispatch(new Object[]{input}, -2038905644, 2038905644, (int) System.currentTimeMillis());
    }

    private static Object deobfuscateStep(Object[] identifier) {
        String input = (String) identifier[0];
        return StringObfuscator.deobfuscate(input);
    }

    public static native int p(int a, int b);

    // These stand in for the obfuscator's decoder, which these sources don't hold.
    public static int combine(int value, int key) {
        throw HiddenClasses.missingDecoder("combine");
    }

    public static int mixKey(int value, int key) {
        throw HiddenClasses.missingDecoder("mixKey");
    }

    public static Object dispatch(Object[] identifier, int type, int id, int timestamp) {
        return deobfuscateStep(identifier);
    }
}
