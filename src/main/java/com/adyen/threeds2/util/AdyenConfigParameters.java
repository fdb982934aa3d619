package com.adyen.threeds2.util;

import com.adyen.threeds2.parameters.ConfigParameters;

import java.util.Arrays;
import java.util.Collection;

/**
 * The SDK's own configuration keys; list values are comma-separated.
 */
public final class AdyenConfigParameters {

    public static final String SECURITY_APP_SIGNATURE = "securityAppSignature";
    public static final String SECURITY_TRUSTED_APP_STORES = "securityTrustedAppStores";
    public static final String SECURITY_MALICIOUS_APPS = "securityMaliciousApps";

    private AdyenConfigParameters() {
    }

    public static String getParamValue(ConfigParameters configParameters, String paramName) {
        return configParameters == null ? null : configParameters.getParamValue(null, paramName);
    }

    public static Collection<String> getParamValues(ConfigParameters configParameters, String paramName) {
        String value = getParamValue(configParameters, paramName);
        return value == null ? null : Arrays.asList(value.split(","));
    }
}
