package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.Warning;
import com.adyen.threeds2.internal.security.checker.SecurityCheckerImpl;

/**
 * Warns on a rooted device; its id and message are blank, as in EmulatorSecurityCheck.
 */
final class DeviceSecurityCheck extends SecurityCheck {

    private final SecurityCheckerImpl checker;

    DeviceSecurityCheck(SecurityCheckerImpl checker) {
        this.checker = checker;
    }

    @Override
    protected boolean shouldWarn(Context context) {
        return checker.isDeviceRooted(context);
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
