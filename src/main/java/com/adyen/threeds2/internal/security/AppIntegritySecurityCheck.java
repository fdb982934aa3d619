package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.internal.security.checker.SecurityCheckerImpl;

import java.util.Collection;

/**
 * Warns when the app's signature differs from the configured one, when it was not installed from a
 * configured trusted store, or when a configured malicious app is installed; a check without its
 * configuration is skipped.
 */
final class AppIntegritySecurityCheck extends SecurityCheck {

    private final String applicationSignature;
    private final Collection<String> appStores;
    private final Collection<String> maliciousApps;
    private final SecurityCheckerImpl checker;

    AppIntegritySecurityCheck(String applicationSignature, Collection<String> appStores,
            Collection<String> maliciousApps, SecurityCheckerImpl checker) {
        this.applicationSignature = applicationSignature;
        this.appStores = appStores;
        this.maliciousApps = maliciousApps;
        this.checker = checker;
    }

    @Override
    protected boolean shouldWarn(Context context) {
        return (applicationSignature != null && !checker.hasSignature(context, applicationSignature))
                || (appStores != null && !checker.isInstalledFrom(context, appStores))
                || (maliciousApps != null && checker.isAnyInstalled(context, maliciousApps));
    }
}
