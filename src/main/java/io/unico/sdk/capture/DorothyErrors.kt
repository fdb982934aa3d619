package io.unico.sdk.capture

/** The errors that the Dorothy screen reports to the host app. */
enum class DorothyErrors(private val code: Int, private val message: String) {
    InvalidActions(1, "No valid liveness action was given"),
    LivenessFailed(2, "The liveness check did not finish");

    fun error() = "$code: $message"
}
