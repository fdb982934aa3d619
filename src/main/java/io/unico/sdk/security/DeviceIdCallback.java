package io.unico.sdk.security;

public class DeviceIdCallback {

    public char suffix;
    public char prefix;
    public int deviceIdCode;
    public int length;
}
