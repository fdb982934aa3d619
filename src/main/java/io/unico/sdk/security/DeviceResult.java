/*
 * Maps a String user id to a boxed Integer, so callers can receive null.
 */
package io.unico.sdk.security;

public interface DeviceResult {

    public Integer getViewModel(String userId);
}
