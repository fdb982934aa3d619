package br.com.brilerel.haven.deviceprofiling.featureflag;

import org.json.JSONObject;

/** The module flags that FeatureFlag.setFeatureFlagInit built. */
public class FeatureFlagValues {
    public final JSONObject modules;

    public FeatureFlagValues(JSONObject modules) {
        this.modules = modules;
    }
}
