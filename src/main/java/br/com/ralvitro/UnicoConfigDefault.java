/*
 * Supplies the project, app and host settings that the onboarding library reads through its config
 * data source, choosing between two sets of values by the environment string given at
 * construction.
 */
package br.com.ralvitro;

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource;

public class UnicoConfigDefault implements AcessoBioConfigDataSource {
    private String env;


    /**
     * The env value must not be null, because the getters call env.equals on it and would throw a
     * NullPointerException.
     */
    public UnicoConfigDefault(String env) {
        this.env = env;
    }

    @Override
    public String getProjectNumber() {
        // Only the exact, case-sensitive "dev" selects the dev values, so "Dev" or "prod" both get
        // the default ones.
        return env.equals("dev") ? "YOUR_DEV_PROJECT_NUMBER" : "YOUR_PROJECT_NUMBER";
    }

    @Override
    public String getProjectId() {
        // The project ID and mobile SDK app ID do not depend on env.
        return "YOUR_PROJECT_ID";
    }

    @Override
    public String getMobileSdkAppId() {
        return "YOUR_MOBILE_SDK_APP_ID";
    }

    @Override
    public String getBundleIdentifier() {
        // The same bundle identifier is returned for every env.
        return "br.com.ralvitro.development";
    }

    @Override
    public String getHostInfo() {
        return env.equals("dev") ? "YOUR_DEV_HOST_INFO" : "YOUR_HOST_INFO";

    }

    @Override
    public String getHostKey() {
        return env.equals("dev") ? "YOUR_DEV_HOST_KEY" : "YOUR_HOST_KEY";
    }
}
