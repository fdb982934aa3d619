package io.unico.liveness.sdk.screens.presentation

import androidx.annotation.OptIn
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import io.unico.liveness.sdk.media.ImageCapture

/** Hands each frame of CameraX's image analysis to the ImageCapture, then frees it for the next. */
internal class PodiumImageAnalyzer(private val imageCapture: ImageCapture) : ImageAnalysis.Analyzer {
    @OptIn(ExperimentalGetImage::class)
    override fun analyze(image: ImageProxy) {
        image.use { it.image?.let(imageCapture::onImage) }
    }
}
