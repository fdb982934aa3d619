/*
 * Declares no members of its own; it only extends UnicoCheckLoader$loadSdkInjections$2$1.
 */
package io.unico.sdk.capture;

public interface CameraOpener extends UnicoCheckLoader$loadSdkInjections$2$1 {}
