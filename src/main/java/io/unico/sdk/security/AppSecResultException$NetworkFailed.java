/*
 * Plain mutable holder for one integer status code, with no behavior.
 */
package io.unico.sdk.security;

public class AppSecResultException$NetworkFailed {

    public int statusCode;
}
