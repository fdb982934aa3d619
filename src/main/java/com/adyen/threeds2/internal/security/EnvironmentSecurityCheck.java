package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.Warning;
import com.adyen.threeds2.internal.security.checker.SecurityCheckerImpl;

/**
 * Warns on a OS version that the SDK does not support; its id and message are blank, as in EmulatorSecurityCheck.
 */
final class EnvironmentSecurityCheck extends SecurityCheck {

    private final SecurityCheckerImpl checker;

    EnvironmentSecurityCheck(SecurityCheckerImpl checker) {
        this.checker = checker;
    }

    @Override
    protected boolean shouldWarn(Context context) {
        return checker.isOsVersionUnsupported();
    }

    @Override
    protected Warning.Severity getSeverity() {
        return Warning.Severity.HIGH;
    }

    @Override
    protected String getObfuscatedMessage() {
        return "";
    }

    @Override
    protected String getObfuscatedId() {
        return "";
    }
}
