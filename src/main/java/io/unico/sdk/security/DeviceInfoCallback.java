package io.unico.sdk.security;

public interface DeviceInfoCallback {

    public void onDeviceInfo();
}
