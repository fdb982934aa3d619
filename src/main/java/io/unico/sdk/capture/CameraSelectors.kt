package io.unico.sdk.capture

import androidx.camera.core.CameraSelector

object CameraSelectors {
    /** The selector of the lens that faces the given way (0 front, 1 back). */
    @JvmStatic
    fun forLensFacing(lensFacing: Int): CameraSelector =
        CameraSelector.Builder().requireLensFacing(lensFacing).build()
}
