/*
 * Exposes a React Native method that runs device profiling for a given session. The first call
 * builds one profiling instance from the org ID and keeps it in a companion-object field, so every
 * module instance shares it. Each call then starts a profile, and a CompletionNotifier delivers
 * the outcome to the JavaScript promise.
 */
package br.com.ralvitro

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.lexisnexisrisk.threatmetrix.TMXConfig
import com.lexisnexisrisk.threatmetrix.TMXProfiling
import com.lexisnexisrisk.threatmetrix.TMXProfilingOptions
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections
import java.util.concurrent.TimeUnit

class CybersourceModule(private var reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * Stays null until the first configure call; once set, the org ID passed in later calls is
         * not used.
         */
        private var profilingInstance: TMXProfiling? = null
    }
  override fun getName(): String {
    return "CybersourceModule"
  }

  @ReactMethod
  fun configure(orgId: String, sessionId: String, promise: Promise) {
    Log.d("CYBERSOURCE", "Inside startProccess with orgId $orgId")
    try {
      // The profiling instance is created and initialised only once; later calls only profile.
      if (profilingInstance == null) {
          Log.d("CYBERSOURCE", "Generating profilingInstance")
          // Profiling network calls time out after 20 seconds and are retried up to 3 times.
          val pc = TMXProfilingConnections()
            .setConnectionTimeout(20, TimeUnit.SECONDS)
            .setRetryTimes(3);

          // Create a configuration for TrustDefender
          val config = TMXConfig()
            .setOrgId(orgId)
            .setContext(reactContext)

          config.setProfilingConnections(pc)

          profilingInstance = TMXProfiling.getInstance()
            profilingInstance?.init(config)
        }
        Log.d("CYBERSOURCE", "Inside doing profile with sessionId: $sessionId")

        val options = TMXProfilingOptions().setCustomAttributes(null)
        options.setSessionID(sessionId)

        profilingInstance?.profile(
          options,
          CompletionNotifier(promise)
        )
    } catch (ex: Exception) {
        Log.d("CYBERSOURCE", "getSessionId Error")
        // Only failures thrown while starting profiling reach here; completion is reported later,
        // asynchronously, by the notifier.
        promise.reject(ex)
    }
  }
}
