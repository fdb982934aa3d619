package io.unico.liveness.sdk.analysis.ondevice.analyzers

import android.graphics.Bitmap
import android.graphics.Color

internal class SpoofingDataPreparer {

    /**
     * Converts Bitmap to a batch of one 3-dimensional array of rgb values
     *
     * @param bitmap bitmap to warp to 3-dim array
     *
     * @return converted array holding one 3-dimensional array
     */
    internal fun prepareData(bitmap: Bitmap): Array<Array<Array<ByteArray>>> {
        // convert bitmap to 3-d array
        val w = bitmap.width
        val h = bitmap.height
        val colors = Array(1) { Array(h) { Array(w) { ByteArray(3) } } }
        for (i in 0 until h) {
            for (j in 0 until w) {
                val color = bitmap.getPixel(j, i)
                // toByte keeps the 8-bit pattern, but Kotlin bytes are signed, so values above 127
                // read negative. For example, 200 is stored as -56.
                colors[0][i][j][0] = Color.red(color).toByte()
                colors[0][i][j][1] = Color.green(color).toByte()
                colors[0][i][j][2] = Color.blue(color).toByte()
            }
        }
        return colors
    }
}
