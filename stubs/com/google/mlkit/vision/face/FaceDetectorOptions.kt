// Stand-in for ML Kit's face detector options, which no registry here serves.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(val minFaceSize: Float) {
    class Builder {
        private var minFaceSize = 0.1f

        fun setPerformanceMode(mode: Int) = this

        fun setLandmarkMode(mode: Int) = this

        fun setClassificationMode(mode: Int) = this

        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }

        fun enableTracking() = this

        fun build() = FaceDetectorOptions(minFaceSize)
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val LANDMARK_MODE_ALL = 2
        const val CLASSIFICATION_MODE_ALL = 2
    }
}
