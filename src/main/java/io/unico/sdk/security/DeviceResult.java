package io.unico.sdk.security;

public interface DeviceResult {

    public Integer lookup(String userId);
}
