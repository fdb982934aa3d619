/*
 * Holds two public int fields and extends nothing, so despite its name it cannot be thrown.
 */
package io.unico.sdk.security;

public class AppSecResultException {

    public int values;
    public int UnicoSecuritySDK;
}
