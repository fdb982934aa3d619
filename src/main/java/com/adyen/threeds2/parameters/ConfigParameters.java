package com.adyen.threeds2.parameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration values that the app hands to the SDK, by group and name.
 */
public final class ConfigParameters {

    private final Map<String, String> params = new HashMap<>();

    public void addParam(String group, String paramName, String paramValue) {
        params.put(group + "/" + paramName, paramValue);
    }

    public String getParamValue(String group, String paramName) {
        return params.get(group + "/" + paramName);
    }
}
