package io.unico.sdk.capture

import android.graphics.Bitmap
import android.graphics.Matrix

/** Turns a camera frame upright: by the rotation that the camera gives, in degrees. */
class BitmapDecoder {
    fun decode(rotation: Int, bitmap: Bitmap): Bitmap =
        if (rotation % 360 == 0) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
            Matrix().apply { postRotate(rotation.toFloat()) }, true)
}
