/*
 * Narrows check to take a $values argument and return a boxed Boolean, usable through
 * CheckHelper.check.
 */
package io.unico.sdk.security;

public interface HavenRiskAnalysis extends AppSecResultException$Unknown<$values, Boolean> {
}
