/*
 * Plain mutable holder for two char and two int public fields, with no methods.
 */
package io.unico.sdk.security;

public class DeviceIdCallback {

    public char getSecurityResult;
    public char getViewModel;
    public int valueOf;
    public int UnicoSecuritySDK;
}
