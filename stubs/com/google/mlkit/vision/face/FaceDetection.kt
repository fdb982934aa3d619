// Stand-in for ML Kit's face detection, which no registry here serves. It finds faces with
// Android's own android.media.FaceDetector, which gives each face's eyes and pose: the eyes and the
// base of the nose become the landmarks; the classification probabilities stay unknown (null).
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.ByteArrayOutputStream

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) {
    fun process(image: InputImage): Task<List<Face>> =
        try {
            Tasks.forResult(detect(upright(toBitmap(image.mediaImage), image.rotationDegrees)))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    fun close() {}

    private fun detect(bitmap: Bitmap): List<Face> {
        val found = arrayOfNulls<android.media.FaceDetector.Face>(MAX_FACES)
        val count = android.media.FaceDetector(bitmap.width, bitmap.height, MAX_FACES).findFaces(bitmap, found)
        val minWidth = options.minFaceSize * bitmap.width
        return found.take(count).filterNotNull().filter { it.eyesDistance() * 2 >= minWidth }.map { face ->
            val mid = PointF().also { face.getMidPoint(it) }
            val half = face.eyesDistance() / 2
            Face(
                mapOf(
                    LEFT_EYE to FaceLandmark(LEFT_EYE, PointF(mid.x + half, mid.y)),
                    RIGHT_EYE to FaceLandmark(RIGHT_EYE, PointF(mid.x - half, mid.y)),
                    NOSE_BASE to FaceLandmark(NOSE_BASE, PointF(mid.x, mid.y + half * 1.2f))
                ),
                null, null, null,
                face.pose(android.media.FaceDetector.Face.EULER_X),
                face.pose(android.media.FaceDetector.Face.EULER_Y),
                face.pose(android.media.FaceDetector.Face.EULER_Z)
            )
        }
    }

    // A YUV_420_888 frame becomes NV21, then a bitmap in the RGB_565 that the detector reads.
    private fun toBitmap(image: Image): Bitmap {
        val width = image.width
        val height = image.height
        val nv21 = ByteArray(width * height * 3 / 2)
        val y = image.planes[0]
        for (row in 0 until height) {
            for (col in 0 until width) {
                nv21[row * width + col] = y.buffer.get(row * y.rowStride + col * y.pixelStride)
            }
        }
        val u = image.planes[1]
        val v = image.planes[2]
        var out = width * height
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                nv21[out++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
                nv21[out++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
            }
        }
        val jpeg = ByteArrayOutputStream()
        YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg)
        val bytes = jpeg.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.RGB_565
        })
    }

    private fun upright(bitmap: Bitmap, rotationDegrees: Int): Bitmap =
        if (rotationDegrees == 0) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
            Matrix().apply { postRotate(rotationDegrees.toFloat()) }, true)
            .copy(Bitmap.Config.RGB_565, false)

    private companion object {
        const val MAX_FACES = 4
        const val LEFT_EYE = 4
        const val RIGHT_EYE = 10
        const val NOSE_BASE = 6
    }
}
