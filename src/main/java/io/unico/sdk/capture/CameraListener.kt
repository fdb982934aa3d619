/*
 * Adapts invoke<AcessoBio, Unit> by passing each received AcessoBio unchanged to
 * theme.onUserClosedCameraManually.
 */
package io.unico.sdk.capture

class CameraListener(private val theme : IAcessoBioTheme) : invoke<AcessoBio, Unit> {
    override fun onUserClosedCameraManually(bio : AcessoBio) {
        onBio(bio)
    }

    private fun onBio(settings : AcessoBio) {
        theme.onUserClosedCameraManually(settings)
    }
}
