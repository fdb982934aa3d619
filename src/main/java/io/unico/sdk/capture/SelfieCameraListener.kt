/*
 * Immutable data holder pairing an untyped value with a boolean flag.
 */
package io.unico.sdk.capture

data class SelfieCameraListener(
    val value: Any,
    val flag: Boolean
)
