/*
 * Single-method interface returning an untyped Object, so it can be implemented by a lambda.
 */
package io.unico.sdk.security;

public interface DeviceInfoCallback {

    Object getViewModel();
}
