package io.unico.liveness.sdk.screens.presentation

import io.unico.liveness.sdk.core.OzLivenessSDK
import kotlinx.coroutines.CoroutineScope

/**
 * Makes the presenter of a liveness screen: the CameraX one (LivenessXPresenter) when the A/B flag
 * camera_x_enabled is set, else the Camera2 one (LivenessPresenter).
 */
internal object LivenessPresenterFactory {
    fun create(view: LivenessMVPContract.View, coroutineScope: CoroutineScope): LivenessMVPContract.Presenter =
        if (OzLivenessSDK.getConfig().cameraXEnabled) {
            LivenessXPresenter.create(view, coroutineScope)
        } else {
            LivenessPresenter.create(view, coroutineScope)
        }
}
