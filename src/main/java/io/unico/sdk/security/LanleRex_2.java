/*
 * Narrows check to take a list of clone values and return a boxed Boolean.
 */
package io.unico.sdk.security;

import java.util.List;

public interface LanleRex_2 extends AppSecResultException$Unknown<List<? extends clone>, Boolean> {
}
