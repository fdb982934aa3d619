/*
 * Names getColorTextBottomDocument over onCreateNavigateUpTaskStack, adding no members.
 */
package io.unico.sdk.capture;

public interface UnicoCheckLoader extends getColorTextBottomDocument<onCreateNavigateUpTaskStack> {}
