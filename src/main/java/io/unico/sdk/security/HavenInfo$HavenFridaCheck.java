package io.unico.sdk.security;

import java.util.List;

/**
 * Narrows check to take a list of getDeviceInfoResult values and return a boxed Boolean.
 */
public interface HavenInfo$HavenFridaCheck extends AppSecResultException$Unknown<List<? extends getDeviceInfoResult>, Boolean> {
}
