package io.unico.liveness.sdk.screens.presentation

import kotlinx.coroutines.CoroutineScope

/**
 * Makes the presenter of a liveness screen. The CameraX presenter (LivenessXPresenter) is not in
 * these sources, so every screen runs on the Camera2 one.
 */
internal object LivenessPresenterFactory {
    fun create(view: LivenessMVPContract.View, coroutineScope: CoroutineScope): LivenessMVPContract.Presenter =
        LivenessPresenter.create(view, coroutineScope)
}
