/*
 * Narrows check to take a String and return a boxed Boolean, which may be null.
 */
package io.unico.sdk.security;

public interface HavenInfo$HavenHookCheck extends AppSecResultException$Unknown<String, Boolean> {
}
