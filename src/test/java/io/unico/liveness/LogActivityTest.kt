package io.unico.liveness

import android.widget.Button
import android.widget.TextView
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.logging.JournalEntry
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.screens.LogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogActivityTest {
    @Test
    fun logScreenShowsTheJournalAndClearsIt() {
        initRefused()
        OzLogger.clearLog()
        OzLogger.logJournal(JournalEntry.Event.CHECK_FINISH, JournalEntry.Context(message = "Success"))

        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        val logText = activity.findViewById<TextView>(R.id.log_text)

        assertTrue(logText.text.toString(), logText.text.contains("\"event\":\"check_finish\""))
        assertTrue(logText.text.contains("\"message\":\"Success\""))
        activity.findViewById<Button>(R.id.clear_button).performClick()
        assertEquals("", logText.text.toString())
        assertEquals("", OzLogger.readLog())
    }
}
