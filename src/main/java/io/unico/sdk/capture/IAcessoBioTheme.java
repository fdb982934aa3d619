/*
 * Declares one callback, onUserClosedCameraManually, that receives an AcessoBio value.
 */
package io.unico.sdk.capture;

public interface IAcessoBioTheme {

    void onUserClosedCameraManually(AcessoBio data);
}
