/*
 * Reports a running emulator as a security warning by handing the test to an injected
 * EmulatorSecurityChecker. Each overridden SecurityCheck hook packs its arguments into an Object
 * array and calls invoke with a fixed key pair and its identity hash. From those ints invoke
 * computes a selector that picks one of four branches: the emulator test, a HIGH severity, or one
 * of two helpers that return an empty string. The two static counters are shared by all instances
 * and are rewritten on every call.
 */
package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.Warning;
import com.adyen.threeds2.internal.security.checker.EmulatorSecurityChecker;

final class EmulatorSecurityCheck extends SecurityCheck {

    private static int nextStateCode = 0;
    private static int stateCode = 1;

    // Routes the call to the implementation selected by the given keys.
    public static Object invoke(Object[] args, int i, int i2, int i3) {
        int i4 = ~i;
        int i5 = ~i2;
        int i6 = ~(i | i2);
        // The selector is a linear mix of i and i2 with bitwise combinations that also involve i3.
        // A result of 1, 2 or 3 picks one of the branches below, and any other value falls through
        // to blankValueAlt.
        int i7 = i * -721 + i2 * -721 + (~i3 | ~(i4 | i5) | i6) * 1444 + (~(i3 | i2) | (~(i | i3) | i6)) * -1444
                + (~(i | i5) | ~(i2 | i4)) * 722;
        Object result;
        if (i7 != 1) {
            if (i7 != 2) {
                if (i7 != 3) {
                    result = blankValueAlt(args);
                } else {
                    // Severity branch: the result is always Warning.Severity.HIGH, whatever the
                    // instance.
                    EmulatorSecurityCheck check = (EmulatorSecurityCheck) args[0];
                    int i8 = 2 % 2;
                    int i9 = stateCode;
                    int i10 = ((i9 | 27) << 1) - (i9 ^ 27);
                    nextStateCode = i10 % 128;
                    int i11 = i10 % 2;
                    result = Warning.Severity.HIGH;
                    int i12 = stateCode;
                    int i13 = i12 & 79;
                    int i14 = ((i12 | 79) & ~i13) + (i13 << 1);
                    nextStateCode = i14 % 128;
                    int i15 = i14 % 2;
                }
            } else {
                // isEmulator expects args[0] to be the check and args[1] to be a Context.
                result = isEmulator(args);
            }
        } else {
            result = blankValue(args);
        }
        return result;
    }

    /**
     * SecurityChecks passes one SecurityCheckerImpl instance to this check and to all its sibling
     * checks.
     */
    private final EmulatorSecurityChecker emulatorChecker;

    EmulatorSecurityCheck(EmulatorSecurityChecker emulatorSecurityChecker) {
        this.emulatorChecker = emulatorSecurityChecker;
    }

    @Override
    protected final boolean shouldWarn(Context context) {
        // The caller unboxes the result as a boolean, so the branch these keys select must return
        // a Boolean. Passing this lets the static branch reach emulatorChecker.
        return (boolean) invoke(new Object[]{this, context}, 547339099, -547339097, System.identityHashCode(this));
    }

    private static Object isEmulator(Object[] args) {
        EmulatorSecurityCheck emulatorSecurityCheck = (EmulatorSecurityCheck) args[0];
        Context context = (Context) args[1];
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode;
        int i4 = ((i3 | 86) << 1) - (i3 ^ 86) - 1;
        stateCode = i4 % 128;
        int i5 = i4 % i;
        // The answer comes only from the injected checker.
        boolean isRunningInEmulator = emulatorSecurityCheck.emulatorChecker.isRunningInEmulator();
        if (i5 == 0) {
            int i6 = 89 / 0;
        }
        return Boolean.valueOf(isRunningInEmulator);
    }

    @Override
    protected final Warning.Severity getSeverity() {
        // The cast requires the selected branch to return a Warning.Severity, which only the HIGH
        // branch does.
        return (Warning.Severity) invoke(new Object[]{this}, 1143694804, -1143694801, System.identityHashCode(this));
    }

    @Override
    protected final String getObfuscatedMessage() {
        // The result is cast to String, so the selected branch must return a String, and both
        // blank helpers return "".
        return (String) invoke(new Object[]{this}, -205374569, 205374569, System.identityHashCode(this));
    }

    @Override
    protected final String getObfuscatedId() {
        return (String) invoke(new Object[]{this}, -1799162483, 1799162484, System.identityHashCode(this));
    }

    /**
     * Returns the empty string after updating the counters. args[0] must still be an
     * EmulatorSecurityCheck or the cast throws.
     */
    private static Object blankValue(Object[] args) {
        EmulatorSecurityCheck check = (EmulatorSecurityCheck) args[0];
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode;
        int i4 = i3 | 95;
        int i5 = i4 << 1;
        int i6 = -(~(i3 & 95) & i4);
        int i7 = (i5 & i6) + (i6 | i5);
        int i8 = i7 % 128;
        stateCode = i8;
        if (i7 % i == 0) {
            int i9 = 8 / 0;
        }
        i8 += 5;
        nextStateCode = i8 % 128;
        if (i8 % i != 0) {
            int i9 = 62 / 0;
        }
        return "";
    }

    private static Object blankValueAlt(Object[] args) {
        EmulatorSecurityCheck check = (EmulatorSecurityCheck) args[0];
        int i = 2;
        int i2 = 2 % i;
        int i3 = stateCode;
        int i4 = -2 - ~((i3 ^ 28) + ((i3 & 28) << 1));
        int i5 = nextStateCode = i4 % 128;
        int i6 = i4 % i;
        int i7 = i5 + 115;
        stateCode = i7 % 128;
        if (i7 % i == 0) {
            int i8 = 8 / 0;
        }
        return "";
    }
}
