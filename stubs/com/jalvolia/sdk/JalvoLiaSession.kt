// Stand-in for the JalvoLia face-scan SDK, an engine with its own camera screens that no registry
// here serves: its types as the capture code uses them. No engine runs: a session cannot be
// launched, and createAndLaunchSession says so by throwing, which the capture code reports as its
// capture error.
package com.jalvolia.sdk

import android.content.Context

/** The look of the engine's screens. */
class JalvoLiaCustomization

enum class JalvoLiaSessionStatus {
    SESSION_COMPLETED_SUCCESSFULLY
}

/** What a face-scan session ended with. */
class JalvoLiaSessionResult(val status: JalvoLiaSessionStatus)

/** Lets the engine go on with the next step of a session, or ends it. */
interface JalvoLiaFaceScanResultCallback {
    fun proceedToNextStep(scanResultBlob: String)

    fun cancel()
}

/** Handles each session result while the engine waits. */
interface JalvoLiaFaceScanProcessor {
    fun processSessionWhileJalvoLiaSDKWaits(
        sessionResult: JalvoLiaSessionResult,
        faceScanResultCallback: JalvoLiaFaceScanResultCallback
    )
}

object JalvoLiaSessionActivity {
    @JvmStatic
    fun createAndLaunchSession(context: Context, processor: JalvoLiaFaceScanProcessor, sessionToken: String): Nothing =
        throw UnsupportedOperationException("the JalvoLia face-scan engine is not part of this build")
}
