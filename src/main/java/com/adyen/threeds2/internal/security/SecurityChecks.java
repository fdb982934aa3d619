/*
 * Runs a fixed set of device and app security checks once, when the object is constructed, and
 * keeps the warnings they produce. newInstance switches to the application context. The
 * constructor reads the app signature, trusted app stores and malicious apps from ConfigParameters
 * and calls invoke, which routes to collectWarnings. collectWarnings calls invoke again with
 * another key pair to build five checks that share one SecurityCheckerImpl, then asks each check
 * for a warning. getSecurityWarnings only returns that stored list, so the results reflect the
 * device as it was at creation.
 */
package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.Warning;
import com.adyen.threeds2.internal.security.checker.SecurityCheckerImpl;
import com.adyen.threeds2.parameters.ConfigParameters;
import com.adyen.threeds2.util.AdyenConfigParameters;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class SecurityChecks {

    private static int stateCode = 0;

    private static int nextStateCode = 1;

    // Either builds the list of security checks or collects their warnings, selected by the given keys.
    public static Object invoke(Object[] args, int i, int i2, int i3) {
        int i4 = ~i;
        Object result;
        // The selector combines i, i2 and bitwise terms with i3. A value of 1 builds the list of
        // checks, and any other value collects warnings. Callers pass the current time in
        // milliseconds as i3.
        if (i * 236 + i2 * 471 + (~(~i3 | i4) | i2) * -235 + (~(i4 | i3) | i2) * -470
                + (~(i | ~i2) | ~(i2 | i4 | i3)) * 235 != 1) {
            result = collectWarnings(args);
        } else {
            // Expects the signature, the app stores and the malicious apps in this order;
            // collectWarnings builds exactly this array.
            String applicationSignature = (String) args[0];
            Collection appStores = (Collection) args[1];
            Collection maliciousApps = (Collection) args[2];
            int i5 = 2 % 2;
            List checks = new ArrayList<>();
            // A single checker instance backs all five checks. The order in which they are added
            // fixes the order of the resulting warnings.
            SecurityCheckerImpl securityCheckerImpl = new SecurityCheckerImpl();
            checks.add(new DeviceSecurityCheck(securityCheckerImpl));
            checks.add(new AppIntegritySecurityCheck(applicationSignature, appStores, maliciousApps, securityCheckerImpl));
            checks.add(new EmulatorSecurityCheck(securityCheckerImpl));
            checks.add(new DebuggerSecurityCheck(securityCheckerImpl));
            checks.add(new EnvironmentSecurityCheck(securityCheckerImpl));
            int i6 = stateCode + 114;
            int i7 = ~i6 + (i6 << 1);
            nextStateCode = i7 % 128;
            int i8 = i7 % 2;
            result = checks;
        }
        return result;
    }

    public static SecurityChecks newInstance(Context context, ConfigParameters configParameters) {
        int i = 2;
        int i2 = 2 % i;
        // The checks then run against the application context rather than the Context the caller
        // passed in.
        Context applicationContext = context.getApplicationContext();
        SecurityChecks securityChecks = new SecurityChecks(applicationContext, configParameters);
        int i3 = stateCode;
        int i4 = i3 & 57;
        int i5 = i4 + (i3 ^ 57 | i4);
        nextStateCode = i5 % 128;
        if (i5 % i == 0) {
            int i6 = 15 / 0;
        }
        return securityChecks;
    }

    /**
     * Filled once in the constructor and never rebuilt, so later changes on the device do not show
     * up here.
     */
    private final List<Warning> threats;

    private SecurityChecks(Context context, ConfigParameters configParameters) {
        // All checks run synchronously during construction. The args order is context, signature,
        // trusted stores, malicious apps, which is what collectWarnings indexes.
        this.threats = (List) invoke(new Object[]{context,
                AdyenConfigParameters.getParamValue(configParameters, AdyenConfigParameters.SECURITY_APP_SIGNATURE),
                AdyenConfigParameters.getParamValues(configParameters, AdyenConfigParameters.SECURITY_TRUSTED_APP_STORES),
                AdyenConfigParameters.getParamValues(configParameters, AdyenConfigParameters.SECURITY_MALICIOUS_APPS)},
                -1162959588, 1162959588, (int) System.currentTimeMillis());
    }

    public final List<Warning> getSecurityWarnings() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = stateCode;
        int i4 = i3 + 29;
        nextStateCode = i4 % 128;
        int i5 = i4 % i;
        // Returns the stored list itself, so every caller gets the same instance.
        List<Warning> list = this.threats;
        int i6 = ((i3 | 26) << 1) - (i3 ^ 26) - 1;
        nextStateCode = i6 % 128;
        int i7 = i6 % i;
        return list;
    }

    private static Object collectWarnings(Object[] args) {
        Context context = (Context) args[0];
        // Drops the context and repackages the remaining three values as input for building the
        // checks.
        Object[] checkArgs = {(String) args[1], (Collection) args[2], (Collection) args[3]};
        int i = 2 % 2;
        AbstractCollection warnings = new ArrayList<>();
        // The nested invoke call, with the list-building keys, returns a newly built list of
        // SecurityCheck objects.
        Iterator iterator = ((List) invoke(checkArgs, -1269251151, 1269251152, (int) System.currentTimeMillis()))
                .iterator();
        int i1 = stateCode;
        int i2 = i1 & 25;
        int i3 = i2 - ~(i1 ^ 25 | i2) - 1;
        while (true) {
            nextStateCode = i3 % 128;
            int i4 = i3 % 2;
            if (!iterator.hasNext()) {
                int i5 = nextStateCode;
                int i6 = i5 & 103;
                int i7 = ((i5 ^ 103 | i6) << 1) - ((i5 | 103) & ~i6);
                stateCode = i7 % 128;
                int i8 = i7 % 2;
                return warnings;
            }
            int i5 = nextStateCode;
            int i6 = i5 & 23;
            int i7 = ((i5 ^ 23 | i6) << 1) - ~-((i5 | 23) & ~i6) - 1;
            stateCode = i7 % 128;
            int i8 = i7 % 2;
            // generateWarning may return null. Only non-null warnings are added, so an empty
            // result means no check produced a warning.
            com.adyen.threeds2.internal.Warning warning = ((SecurityCheck) iterator.next()).generateWarning(context);
            if (warning != null) {
                int i9 = stateCode + 43;
                nextStateCode = i9 % 128;
                if (i9 % 2 == 0) {
                    warnings.add(warning);
                    int i10 = 33 / 0;
                } else {
                    warnings.add(warning);
                }
                int i11 = stateCode;
                int i12 = ((i11 | 120) << 1) - (i11 ^ 120) - 1;
                nextStateCode = i12 % 128;
                int i13 = i12 % 2;
            }
            int i14 = stateCode;
            i3 = (i14 ^ 91) + ((i14 & 91) << 1);
        }
    }

    /**
     * Typed wrapper that uses the same key pair as the nested call in collectWarnings.
     */
    private static List<SecurityCheck> createChecks(String str, Collection<String> collection, Collection<String> collection2) {
        return (List) invoke(new Object[]{str, collection, collection2}, -1269251151, 1269251152,
                (int) System.currentTimeMillis());
    }

    /**
     * Typed wrapper that uses the same key pair as the constructor, so it runs every check and
     * returns their warnings.
     */
    private static List<Warning> createWarnings(Context context, String str, Collection<String> collection, Collection<String> collection2) {
        return (List) invoke(new Object[]{context, str, collection, collection2}, -1162959588, 1162959588,
                (int) System.currentTimeMillis());
    }
}
