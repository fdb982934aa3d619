/*
 * Exposes colorBackground.onSystemChangedTypeCameraTimeoutFaceInference's result as
 * onErrorAcessoBio, adding no logic.
 */
package io.unico.sdk.capture

class LoggerPluginFactory(private val colorBackground : getColorBackground) {
    fun onErrorAcessoBio() : Boolean = colorBackground.onSystemChangedTypeCameraTimeoutFaceInference();
}
