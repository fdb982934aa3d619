/*
 * Mutable holder for the current character and loop position that CheckHelper.transform updates
 * for each output character.
 */
package io.unico.sdk.security;

public class AppSecResultException$AuthenticationFailed {

    public char value;
    public int index;
}
