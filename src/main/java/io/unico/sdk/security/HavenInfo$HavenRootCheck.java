package io.unico.sdk.security;

/**
 * Narrows check to take a RankingResult and return a boxed Boolean, which may be null.
 */
public interface HavenInfo$HavenRootCheck extends AppSecResultException$Unknown<RankingResult, Boolean> {
}
