/*
 * Turns two bitmaps into one two-image batch of RGB floats, runs the model on it and returns its
 * single score, or 0 when no interpreter is available or the run throws.
 */
package io.unico.liveness.sdk.analysis.ondevice.analyzers

import android.graphics.Bitmap

import java.util.concurrent.TimeUnit

internal class BioAnalyzer : Analyzer<Pair<Bitmap, Bitmap>, Float>() {

    private val dataPreparer = BiometryDataPreparer()
    private val res = floatArrayOf(0f)

    override fun modelName() = "steve_0006.tflite"

    override fun analyzeData(data: Pair<Bitmap, Bitmap>): Float {
        val interpreter = getInterpreterFuture().get(5, TimeUnit.SECONDS)
        interpreter ?: return 0f
        // The batch is sized from the first bitmap, so the second must have the same height and
        // width.
        val inputTensor = Array(2) {
            Array(data.first.height) {
                Array(data.first.width) { FloatArray(3) }
            }
        }
        inputTensor[0] = dataPreparer.prepareData(data.first)[0]
        inputTensor[1] = dataPreparer.prepareData(data.second)[0]
        try {
            interpreter.run(inputTensor, res)
            return res[0]
        } catch (e: Exception) {
        }
        return 0f
    }
}
