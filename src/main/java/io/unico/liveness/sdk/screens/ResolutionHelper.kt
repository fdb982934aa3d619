package io.unico.liveness.sdk.screens

import android.util.Size
import android.view.Surface
import kotlin.math.abs

/** Picks camera output sizes. */
internal object ResolutionHelper {
    private val DEFAULT_VIDEO_SIZE = Size(1280, 720)

    /**
     * True when the sensor's axes lie across the display's, e.g. a sensor at 90° on a display in
     * its natural rotation.
     */
    fun needSwapDimensions(sensorOrientation: Int, displayRotation: Int): Boolean = when (displayRotation) {
        Surface.ROTATION_0, Surface.ROTATION_180 -> sensorOrientation == 90 || sensorOrientation == 270
        else -> sensorOrientation == 0 || sensorOrientation == 180
    }

    /**
     * The requested resolution if the camera offers it, else the largest offered size of the
     * default's 16:9 ratio up to it, else the default.
     */
    fun getOptimalVideoSize(sizes: Array<Size>?, resolution: Size?): Size {
        val wanted = resolution ?: DEFAULT_VIDEO_SIZE
        sizes ?: return wanted
        return sizes.firstOrNull { it == wanted }
            ?: sizes.filter { it.width * 9 == it.height * 16 && it.width <= wanted.width }.maxByOrNull { it.width }
            ?: wanted
    }

    /** The offered size closest in aspect ratio to the view, the larger on a tie. */
    fun getOptimalPreviewSize(sizes: Array<Size>, width: Int, height: Int): Size {
        val ratio = width.toFloat() / height
        return sizes.sortedByDescending { it.width * it.height }
            .minByOrNull { abs(it.width.toFloat() / it.height - ratio) }
            ?: Size(width, height)
    }
}
