package io.unico.sdk.capture

/** What the Dorothy screen tells the host app through its DorothyController. */
sealed class DorothyEvent {
    data class Error(val error: String) : DorothyEvent()

    /** The liveness check's media files, for the host app to analyse; it answers with the verdict. */
    data class Captured(val sessionId: Int, val token: String, val mediaPaths: List<String>) : DorothyEvent()

    data class Finished(val result: String) : DorothyEvent()
}
