package io.unico.liveness.sdk.analysis.ondevice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.max

/**
 * Util object for align and transform image
 * around facial landmarks
 */
internal object AlignUtils {

    /**
     * Converts source image to 112 on 112, using landmarks
     * to determine pixel positions for each body part
     *
     * @param srcImage source Image
     * @param facialLandmarks Array of facial points
     *
     * @return transformed Bitmap
     */
    fun align(
        srcImage: Bitmap,
        facialLandmarks: Array<DoubleArray>
    ): Bitmap {
        // Reference landmarks are fixed in a 112x112 frame. The warp is done at full square size
        // so the face keeps its resolution, and the result is scaled down to 112 only at the end.
        val width = srcImage.width
        val height = srcImage.height
        val squareSize = max(width, height)

        val referencePoints = arrayOf(doubleArrayOf(38.2946, 51.6963),
            doubleArrayOf(73.5318, 51.5014),
            doubleArrayOf(56.0252, 71.7366))
        // Scales each reference point by squareSize / 112. With a 224-pixel square, 38.2946
        // becomes 76.5892.
        rescalePoints(referencePoints, squareSize.toDouble(), 112.0)

        // The source is drawn at the top-left corner, so pixel coordinates stay the same and the
        // extra area sits to the right or bottom.
        val paddedImage = padImageToSquare(srcImage, squareSize)
        val transformedImage = transformImage(
                paddedImage, width, height, facialLandmarks, referencePoints, squareSize)
        val result = resizeImage(transformedImage, 112)
        paddedImage.recycle()
        transformedImage.recycle()
        return result
    }

    private fun rescalePoints(points: Array<DoubleArray>, squaredSize: Double, outputSize: Double) {
        for (i in 0..2) {
            for (j in 0..1) {
                points[i][j] = points[i][j] / outputSize * squaredSize
            }
        }
    }

    private fun padImageToSquare(srcImage: Bitmap, squaredSize: Int): Bitmap {
        val result = Bitmap.createBitmap(squaredSize, squaredSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(srcImage, 0f, 0f, null)
        return result
    }

    private fun transformImage(
            paddedImage: Bitmap,
            width: Int,
            height: Int,
            src: Array<DoubleArray>,
            dst: Array<DoubleArray>,
            squaredSize: Int
    ): Bitmap {
        val result = Bitmap.createBitmap(squaredSize, squaredSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Only the first three landmarks are used, and they are read as fractions of the source
        // size. For example, x = 0.5 on a 640-wide image gives 320 in the padded square.
        val srcPoints = floatArrayOf(
                src[0][0].toFloat() * width.toFloat(),
                src[0][1].toFloat() * height.toFloat(),
                src[1][0].toFloat() * width.toFloat(),
                src[1][1].toFloat() * height.toFloat(),
                src[2][0].toFloat() * width.toFloat(),
                src[2][1].toFloat() * height.toFloat())
        val dstPoints = floatArrayOf(dst[0][0].toFloat(),
                dst[0][1].toFloat(),
                dst[1][0].toFloat(),
                dst[1][1].toFloat(),
                dst[2][0].toFloat(),
                dst[2][1].toFloat())
        val transformationMatrix = Matrix()
        // Three point pairs give an affine transform that maps the detected landmarks onto the
        // scaled reference points.
        transformationMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 3)
        canvas.drawBitmap(paddedImage, transformationMatrix, null)
        return result
    }

    private fun resizeImage(srcImage: Bitmap, outputSize: Int): Bitmap {
        // filter = false uses nearest-neighbour sampling, so no pixels are blended.
        return Bitmap.createScaledBitmap(srcImage, outputSize, outputSize, false)
    }

    /**
     * Fills newWidth x newHeight completely and crops the overflow evenly on both sides. Note that
     * height comes before width. For example, 100x50 into 60x60: scale = max(0.6, 1.2) = 1.2, the
     * scaled size is 120x60, left = -30, and 30 columns are clipped on each side.
     */
    internal fun scaleCenterCrop(source: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
        val sourceWidth = source.width
        val sourceHeight = source.height

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        val xScale = newWidth.toFloat() / sourceWidth
        val yScale = newHeight.toFloat() / sourceHeight
        val scale = max(xScale, yScale)

        // Now get the size of the source bitmap when scaled
        val scaledWidth = scale * sourceWidth
        val scaledHeight = scale * sourceHeight

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        val left = (newWidth - scaledWidth) / 2
        val top = (newHeight - scaledHeight) / 2

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        val dest = Bitmap.createBitmap(newWidth, newHeight, source.config)
        val canvas = Canvas(dest)
        canvas.drawBitmap(source, null, targetRect, null)

        return dest
    }

}
