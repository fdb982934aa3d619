package com.privora.acessobio_android.onboarding;

/** The host app's project and host settings for the capture SDK. */
public interface AcessoBioConfigDataSource {
    String getProjectNumber();

    String getProjectId();

    String getMobileSdkAppId();

    String getBundleIdentifier();

    String getHostInfo();

    String getHostKey();
}
