package io.unico.sdk.capture

import android.os.Handler
import android.os.Looper

/** A one-shot timer of the capture screens. */
interface CaptureTimer {
    fun start(delayMillis: Long)

    fun cancel()
}

/** Runs its action on the main thread once the delay given to start has passed, unless cancelled. */
class CallbackTimer(private val action: () -> Unit) : CaptureTimer {
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = Runnable { action() }

    override fun start(delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    override fun cancel() {
        handler.removeCallbacks(runnable)
    }
}
