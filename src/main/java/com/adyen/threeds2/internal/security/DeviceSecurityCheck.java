package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.internal.security.checker.SecurityCheckerImpl;

/**
 * Warns on a rooted device.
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
}
