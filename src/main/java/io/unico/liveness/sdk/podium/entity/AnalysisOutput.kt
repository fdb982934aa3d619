package io.unico.liveness.sdk.podium.entity

/** One named output of the analysis, shown in debug mode: a value or a box on the frame. */
sealed class AnalysisOutput {
    data class Value(val value: Float) : AnalysisOutput()
    data class BoundingBox(val type: String, val x1: Float, val y1: Float, val x2: Float, val y2: Float) : AnalysisOutput()
}
