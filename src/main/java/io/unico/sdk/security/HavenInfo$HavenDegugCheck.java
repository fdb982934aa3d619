package io.unico.sdk.security;

/**
 * Extends the raw generic check interface, so its check method takes and returns plain Object.
 */
public interface HavenInfo$HavenDegugCheck extends AppSecResultException$Unknown {
}
