/*
 * Shows the SDK's stored log in a scrollable text view and lets the user clear it. The log is read
 * once at creation, and the view is scrolled to the end after layout.
 */
package io.unico.liveness.sdk.screens

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import io.unico.liveness.sdk.databinding.ActivityLogBinding
import io.unico.liveness.sdk.logging.OzLogger

class LogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityLogBinding.inflate(layoutInflater).let { binding ->
            setContentView(binding.root)

            with(binding) {
                logText.text = OzLogger.readLog()
                // Posting with a 1 ms delay lets layout measure the child first, so scrolling to
                // its height lands at the end of the log.
                Handler(Looper.getMainLooper()).postDelayed({
                    scrollView.scrollTo(0, scrollView.getChildAt(0).height)
                }, 1)
                clearButton.setOnClickListener {
                    // The stored log and the displayed text are both emptied.
                    OzLogger.clearLog()
                    logText.text = ""
                }
            }
        }
    }
}
