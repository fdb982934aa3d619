package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.internal.security.checker.SecurityCheckerImpl;

/**
 * Warns on an OS version that the SDK does not support.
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
}
