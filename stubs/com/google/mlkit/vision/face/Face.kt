// Stand-in for ML Kit's face detection, which no registry here serves: a detected face as the
// detector hands it on, with its landmarks by type and its classification probabilities.
package com.google.mlkit.vision.face

class Face(
    private val landmarks: Map<Int, FaceLandmark>,
    val smilingProbability: Float?,
    val leftEyeOpenProbability: Float?,
    val rightEyeOpenProbability: Float?,
    val headEulerAngleX: Float,
    val headEulerAngleY: Float,
    val headEulerAngleZ: Float,
) {
    fun getLandmark(landmarkType: Int): FaceLandmark? = landmarks[landmarkType]
}
