/*
 * Hosts a capture screen whose settings are passed through static companion fields, which start
 * fills in right before launching the activity. onCreate inflates the view binding, fills in the
 * retry texts, applies the configured or default colors and then starts capture. The capture
 * receives the controller, session id, token and a suspend callback that waits on the controller's
 * sendEventForResult reply. If there is no action list or it cannot be mapped, an invalid-actions
 * error event is sent instead and the activity finishes in that event's callback. The capture can
 * switch views through showPredictLoading and showTryAgainScreen.
 */
package io.unico.liveness.dorothy.presentation

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.privora.acessobio_android.R
import io.unico.sdk.capture.ActionMapper
import io.unico.sdk.capture.ActivityDorothyBinding
import io.unico.sdk.capture.DorothyCapture
import io.unico.sdk.capture.DorothyColors
import io.unico.sdk.capture.DorothyConfig
import io.unico.sdk.capture.DorothyController
import io.unico.sdk.capture.DorothyErrors
import io.unico.sdk.capture.DorothyEvent
import io.unico.sdk.capture.DorothyTextOptions
import io.unico.sdk.capture.DorothyTexts
import io.unico.sdk.capture.ResultCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class DorothyActivity : AppCompatActivity() {

    /**
     * These fields are written only by start and read during onCreate, so start must run before
     * the activity is created; they keep their values after the activity finishes until the next
     * start call.
     */
    companion object {
        private var onColorConfig: DorothyColors? = null
        private var actionsSequence: List<String>? = null
        private var captureController: DorothyController? = null
        private var sessionId: Int = 0
        private var token: String = ""
        private var config: DorothyTextOptions = DorothyTextOptions()

        fun start(
            context: Context,
            clientConfig: DorothyConfig,
            dorothyController: DorothyController
        ) {
            // The intent carries no extras; the fields below are assigned before startActivity, so
            // they are already in place when onCreate reads them.
            val intent = Intent(context, DorothyActivity::class.java)
            onColorConfig = clientConfig.colors()
            actionsSequence = clientConfig.actions()
            captureController = dorothyController
            sessionId = clientConfig.sessionId()
            token = clientConfig.token()
            config = clientConfig.textOptions()
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityDorothyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is assigned first because populateTexts and applyColors both touch its
        // views; capture starts last, after the screen is styled.
        binding = ActivityDorothyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        populateTexts()
        applyColors()
        startCapture()
    }

    private fun populateTexts() {
        // The title, message and button label all come from the text options stored by start.
        val presets = DorothyTexts(config)
        binding.retryWaitMessage.text = presets.title()
        binding.retryMessage.text = presets.message()
        binding.retryTryAgainButton.text = presets.buttonText()
    }

    private fun startCapture() {
        // Both a null action list and a null result from ActionMapper fall through to the error
        // event below; if captureController is also null, no event is sent and finish is never
        // called.
        actionsSequence?.let { actions ->
            ActionMapper.toOzActions(actions)?.let { validActions ->
                DorothyCapture(
                    this,
                    validActions,
                    captureController,
                    sessionId,
                    { message -> awaitStringFromCaptureController(message) },
                    { },
                    token
                ).start()
                // Returning here skips the invalid-actions error path once capture has been
                // started.
                return
            }
        }

        // Se chegou aqui é porque tá vazio
        captureController?.sendEvent(
            DorothyEvent.Error(DorothyErrors.InvalidActions.error()),
            null,
            { finish() }
        )
    }

    /**
     * Suspends until the controller answers through its ResultCallback; if captureController is
     * null, no callback is registered and the coroutine stays suspended until it is cancelled.
     */
    private suspend fun awaitStringFromCaptureController(message: DorothyEvent): String {
        return suspendCancellableCoroutine { continuation ->

            captureController?.sendEventForResult(message, object : ResultCallback {
                override fun onResult(message: String?) {
                    // A null reply is turned into an empty string, so callers always get a
                    // non-null String.
                    continuation.resume(message.orEmpty())
                }
            })
        }
    }

    /**
     * Each color below uses the configured value and falls back to a color resource when
     * onColorConfig is null or gives null.
     */
    private fun applyColors() {
        // Layout
        val backgroundColor = onColorConfig?.backgroundColor()
            ?: ContextCompat.getColor(this, R.color.dorothyColorBackground)
        binding.rootLayout.setBackgroundColor(backgroundColor)

        // ProgressBar
        val progressBarColor = onColorConfig?.progressBarColor()
            ?: ContextCompat.getColor(this, R.color.dorothyProgressBarCapture)
        binding.unicoProgressBar.indeterminateTintList =
            ColorStateList.valueOf(progressBarColor)

        // Both progress bars use the same progress bar color.
        val progressBarColor2 = onColorConfig?.progressBarColor()
            ?: ContextCompat.getColor(this, R.color.dorothyProgressBarCapture)
        binding.retryProgress.indeterminateTintList =
            ColorStateList.valueOf(progressBarColor2)

        // TextView
        val textColor = onColorConfig?.textColor()
            ?: ContextCompat.getColor(this, R.color.dorothyTextColor)
        // The same text color also tints the retry icon and its background.
        binding.retryMessage.setTextColor(textColor)
        binding.retryWaitMessage.setTextColor(textColor)

        // ImageView
        ResourcesCompat.getDrawable(resources, R.drawable.dorothy_alert_circle, null)?.let { drawable ->
            binding.retryIcon.setImageDrawable(drawable)
            // The filter is set on the drawable instance the view already holds, so the tint
            // shows; SRC_ATOP colors only the opaque pixels and keeps the icon's shape.
            drawable.colorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
        }
        binding.retryIcon.backgroundTintList = ColorStateList.valueOf(textColor)

        // Button
        val buttonColor = onColorConfig?.buttonColor()
            ?: ContextCompat.getColor(this, R.color.dorothyButtonColor)
        // The button background drawable is tinted with buttonColor the same way as the icon.
        ResourcesCompat.getDrawable(resources, R.drawable.dorothy_try_again_button_background, null)?.let { drawable ->
            binding.retryTryAgainButton.background = drawable
            drawable.colorFilter = PorterDuffColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP)
        }

        // TextButton
        val textButtonColor = onColorConfig?.textButtonColor()
            ?: ContextCompat.getColor(this, R.color.dorothyTextButtonColor)
        binding.retryTryAgainButton.setTextColor(textButtonColor)
    }

    /**
     * Hides the capture progress bar and the retry container so only the loading container shows.
     */
    fun showPredictLoading() {
        binding.unicoProgressBar.visibility = View.GONE
        binding.retryTryAgainContainer.visibility = View.GONE
        binding.retryLoadingContainer.visibility = View.VISIBLE
    }

    /**
     * Leaves unicoProgressBar as it is; each call replaces the click listener, so only the most
     * recent action runs.
     */
    fun showTryAgainScreen(
        action: () -> Unit
    ) {
        binding.retryLoadingContainer.visibility = View.GONE
        binding.retryTryAgainContainer.visibility = View.VISIBLE

        binding.retryTryAgainButton.setOnClickListener {
            action.invoke()
        }
    }
}
