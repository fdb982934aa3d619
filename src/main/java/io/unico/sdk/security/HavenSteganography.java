/*
 * Narrows check to take a decrypt value and return a boxed Boolean, which may be null.
 */
package io.unico.sdk.security;

public interface HavenSteganography extends AppSecResultException$Unknown<decrypt, Boolean> {
}
