/*
 * Reports an attached debugger as a MEDIUM-severity warning by answering the four SecurityCheck
 * hooks. Each override packs its arguments into an array and routes through dispatch, which picks
 * a private step from its integer arguments. Only shouldWarn reaches the injected checker, passing
 * the instance and Context as elements 0 and 1; the other steps return fixed values.
 */
package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.Warning;
import com.adyen.threeds2.internal.security.checker.DebuggerAttachedSecurityChecker;

final class DebuggerSecurityCheck extends SecurityCheck {

    /**
     * Set by the constructor and read only in shouldWarnStep, so a null here fails with a
     * NullPointerException on the first shouldWarn call.
     */
    private final DebuggerAttachedSecurityChecker checker;

    DebuggerSecurityCheck(final DebuggerAttachedSecurityChecker checker) {
        this.checker = checker;
    }

    @Override
    protected boolean shouldWarn(final Context context) {
        return (Boolean) dispatch(new Object[]{this, context}, 505777121, -505777118, System.identityHashCode(this));
    }

    @Override
    protected Warning.Severity getSeverity() {
        return (Warning.Severity) dispatch(new Object[]{this}, -127373240, 127373242, System.identityHashCode(this));
    }

    @Override
    protected String getObfuscatedMessage() {
        return (String) dispatch(new Object[]{this}, -720318327, 720318327, System.identityHashCode(this));
    }

    @Override
    protected String getObfuscatedId() {
        return (String) dispatch(new Object[]{this}, -1873183986, 1873183987, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] identifier, int type, int id, int timestamp) {
        int notId = ~id;
        int notType = ~type;
        int notTimestamp = ~timestamp;
        // the arguments encode which step to run
        switch (type * -1965 + id * 984 + (type | notId) * 983 + (~(notId | notTimestamp) | notType) * -983
                + (~(notType | id) | ~(notTimestamp | notType)) * 983) {
            case 1:
                return encodedIdStep(identifier);
            case 2:
                return severityStep(identifier);
            case 3:
                return shouldWarnStep(identifier);
            default:
                return messageStep(identifier);
        }
    }

    private static Object encodedIdStep(Object[] identifier) {
        DebuggerSecurityCheck debuggerSecurityCheck = (DebuggerSecurityCheck) identifier[0];
        return "WkhKZEVBQE55VnRKQQ";
    }

    private static Object messageStep(Object[] identifier) {
        DebuggerSecurityCheck debuggerSecurityCheck = (DebuggerSecurityCheck) identifier[0];
        return "T0daMmMybC1jQkJwTkhkUFBFRndEdzg2TGoxekd3TWdNWEFETnd4WkJFNXpEZ0BlVVlTRmdzTEYzY01SbGNtVDJFUmUzdGJUVlVXZnlOVVhsQjNYMmw1UlQ0RElB";
    }

    private static Object severityStep(Object[] identifier) {
        DebuggerSecurityCheck debuggerSecurityCheck = (DebuggerSecurityCheck) identifier[0];
        return Warning.Severity.MEDIUM;
    }

    private static Object shouldWarnStep(Object[] identifier) {
        DebuggerSecurityCheck debuggerSecurityCheck = (DebuggerSecurityCheck) identifier[0];
        // Element 1 must be a Context; the checker's boolean is boxed here and unboxed by the
        // caller's (Boolean) cast.
        Context context = (Context) identifier[1];
        return debuggerSecurityCheck.checker.isDebuggerAttached(context);
    }
}
