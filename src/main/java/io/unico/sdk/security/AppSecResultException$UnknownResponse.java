/*
 * Plain mutable holder for two public int fields, with no methods.
 */
package io.unico.sdk.security;

public class AppSecResultException$UnknownResponse {

    public int values;
    public int getSecurityResult;
}
