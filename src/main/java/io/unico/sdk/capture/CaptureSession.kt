/*
 * Contract for a capture session that is started with a config and callback, then updated, shown
 * or hidden, and stopped.
 */
package io.unico.sdk.capture

internal interface CaptureSession {
    fun setVisible(visible: Boolean)
    fun stop()
    fun start(config: CaptureConfig, matField: CaptureCallback, cancel: (() -> Unit)? = null)
    fun update(state: CaptureState, iter: CaptureIterator)
}
