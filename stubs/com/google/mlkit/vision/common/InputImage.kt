// Stand-in for ML Kit's InputImage, which no registry here serves: a camera frame and how far it
// is turned from upright.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(val mediaImage: Image, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage = InputImage(image, rotationDegrees)
    }
}
