package io.unico.liveness.sdk.analysis.ondevice.analyzers

import android.graphics.Bitmap
import android.graphics.Color

internal class BiometryDataPreparer {

    /**
     * Converts Bitmap to a batch of one 3-dimensional array of float rgb values
     *
     * @param bitmap bitmap to warp to 3-dim array
     *
     * @return converted array holding one 3-dimensional array
     */
    internal fun prepareData(bitmap: Bitmap): Array<Array<Array<FloatArray>>> {
        // convert bitmap to 3-d array
        val w = bitmap.width
        val h = bitmap.height
        val colors = Array(1) { Array(h) { Array(w) { FloatArray(3) } } }
        for (i in 0 until h) {
            for (j in 0 until w) {
                // getPixel takes (x, y), so j is the column and i is the row.
                val color = bitmap.getPixel(j, i)
                colors[0][i][j][0] = Color.red(color).toFloat()
                colors[0][i][j][1] = Color.green(color).toFloat()
                colors[0][i][j][2] = Color.blue(color).toFloat()
            }
        }
        return colors
    }
}
