package io.unico.liveness.sdk.logging

import android.util.Log
import io.unico.liveness.sdk.system.FileHelper
import io.unico.liveness.sdk.utils.gson

/**
 * The SDK's log: lines and journal events appended to FileHelper's log file, which the log
 * screen shows. Journal events and errors are always written, plain lines from DEBUG on.
 */
object OzLogger {
    var eventsSessionId: String? = null
    var scenarioSessionId: String? = null
    var actionSessionId: String? = null

    private var logLevel = LogLevel.ERROR

    internal fun setLogging(logging: OzLogging) = setLogLevel(logging.logLevel)

    internal fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
        if (logLevel >= LogLevel.DEBUG) write("$tag: $message")
    }

    fun logError(message: String?, context: JournalEntry.Context.ErrorContext? = null) {
        logJournal(JournalEntry.Event.ERROR, JournalEntry.Context(message = message, error = context))
    }

    fun logJournal(event: JournalEntry.Event, context: JournalEntry.Context? = null, time: Long? = null) {
        val entry = JournalEntry(
            event.value, time ?: System.currentTimeMillis(),
            eventsSessionId, scenarioSessionId, actionSessionId, context,
        )
        write(gson.toJson(entry))
    }

    fun readLog(): String = runCatching { FileHelper.getLogFile().readText() }.getOrDefault("")

    fun clearLog() {
        runCatching { FileHelper.getLogFile().writeText("") }
    }

    // The log must never break the SDK: before init there is no file to write to.
    @Synchronized
    private fun write(line: String) {
        runCatching { FileHelper.getLogFile().appendText(line + "\n") }
    }
}
