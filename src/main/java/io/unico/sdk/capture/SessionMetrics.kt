package io.unico.sdk.capture

/** One head angle of the face, in degrees, and when it was measured. */
class AngleSample(val angle: Double?, val timestamp: Long?)

/** What the selfie screen saw of the face during a session. */
class FaceMetrics(
    val eyesClosedCount: Int?,
    val pitchSamples: List<AngleSample>,
    val rollSamples: List<AngleSample>,
    val yawSamples: List<AngleSample>
)

/** The measures of the last selfie session, for its report. */
object SessionMetrics {
    var faceMetrics: FaceMetrics? = null
    var analysisMillis = 0L
        private set
    var loadingMillis = 0L
        private set
    var successDelayMillis = 0L
        private set

    fun setTimings(analysisMillis: Long, loadingMillis: Long, successDelayMillis: Long) {
        this.analysisMillis = analysisMillis
        this.loadingMillis = loadingMillis
        this.successDelayMillis = successDelayMillis
    }
}
