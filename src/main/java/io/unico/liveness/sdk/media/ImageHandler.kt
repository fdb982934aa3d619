package io.unico.liveness.sdk.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Turns camera frames into the analysis model's input. */
internal class ImageHandler {
    /** The sensor's rotation against the screen, in degrees. */
    enum class Orientation(val value: Int) { R0(0), R90(90), R180(180), R270(270) }

    /**
     * The frame, turned upright and scaled to size, as the model's input tensor: RGB floats
     * from 0 to 1, row by row.
     */
    fun imageToTensorImage(image: NV12Image, size: Size, orientation: Orientation): ByteBuffer {
        val bitmap = toBitmap(image, size, orientation)
        val buffer = ByteBuffer.allocateDirect(size.width * size.height * 3 * 4).order(ByteOrder.nativeOrder())
        val pixels = IntArray(size.width * size.height)
        bitmap.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height)
        pixels.forEach { pixel ->
            buffer.putFloat((pixel shr 16 and 0xff) / 255f)
            buffer.putFloat((pixel shr 8 and 0xff) / 255f)
            buffer.putFloat((pixel and 0xff) / 255f)
        }
        bitmap.recycle()
        return buffer.rewind() as ByteBuffer
    }

    fun toBitmap(image: NV12Image, size: Size, orientation: Orientation): Bitmap {
        // YuvImage reads NV21 (V before U), so each chroma pair is swapped first.
        val nv21 = image.data.copyOf()
        for (i in image.width * image.height until nv21.size - 1 step 2) {
            nv21[i] = image.data[i + 1]
            nv21[i + 1] = image.data[i]
        }
        val jpeg = ByteArrayOutputStream().also {
            YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
                .compressToJpeg(Rect(0, 0, image.width, image.height), 90, it)
        }.toByteArray()
        val decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        val upright = Bitmap.createBitmap(
            decoded, 0, 0, decoded.width, decoded.height,
            Matrix().apply { postRotate(orientation.value.toFloat()) }, true,
        )
        return Bitmap.createScaledBitmap(upright, size.width, size.height, true)
    }

    fun destroy() = Unit
}
