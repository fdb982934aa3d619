// Stand-in for ML Kit's face detection, which no registry here serves: one landmark of a face.
package com.google.mlkit.vision.face

import android.graphics.PointF

class FaceLandmark(val landmarkType: Int, val position: PointF)
