package io.unico.sdk.capture

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.privora.acessobio_android.R
import io.unico.liveness.dorothy.presentation.DorothyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DorothyActivityTest {
    private class Controller : DorothyController {
        val events = mutableListOf<DorothyEvent>()

        override fun sendEvent(event: DorothyEvent, data: String?, onDelivered: () -> Unit) {
            events += event
            onDelivered()
        }

        override fun sendEventForResult(event: DorothyEvent, callback: ResultCallback) {
            events += event
            callback.onResult(DorothyCapture.RETRY)
        }
    }

    // The host app starts the screen from its own activity.
    private fun start(config: DorothyConfig, controller: DorothyController) = Robolectric.buildActivity(Activity::class.java).setup().get().let {
        DorothyActivity.start(it, config, controller)
        Robolectric.buildActivity(DorothyActivity::class.java, shadowOf(it).nextStartedActivity)
    }

    @Test
    fun withNoValidActionTheScreenShowsItsTextsAndColoursThenReportsInvalidActionsAndFinishes() {
        val controller = Controller()
        val config = DorothyConfig(
            colors = DorothyColors(backgroundColor = Color.BLACK),
            textOptions = DorothyTextOptions(title = "Checking"),
        )

        val activity = start(config, controller).setup().get()

        assertEquals("Checking", activity.findViewById<TextView>(R.id.dorothy_retry_wait_message).text.toString())
        assertEquals(DorothyTexts(DorothyTextOptions()).buttonText(), activity.findViewById<TextView>(R.id.dorothy_retry_try_again_button).text.toString())
        assertEquals(Color.BLACK, (activity.findViewById<android.view.View>(R.id.unico_progressBar_capture).parent as android.view.View).let { (it.background as ColorDrawable).color })
        assertEquals(listOf<DorothyEvent>(DorothyEvent.Error(DorothyErrors.InvalidActions.error())), controller.events)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun actionsStopAtTheActionMapperWhoseNamesAreHidden() {
        val error = assertThrows(Throwable::class.java) {
            start(DorothyConfig(actions = listOf("smile")), Controller()).setup()
        }
        assertTrue(error.toString(), generateSequence(error) { it.cause }.any { it is ExceptionInInitializerError })
    }
}
