package io.unico.sdk.security;

/**
 * Narrows check to take a getLatitude value and return a boxed Boolean result.
 */
public interface HavenInfo$HavenSimulatorCheck extends AppSecResultException$Unknown<getLatitude, Boolean> {
}
