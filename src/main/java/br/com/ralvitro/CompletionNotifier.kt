/*
 * Bridges the profiling library's completion callback to a React Native promise: when profiling
 * ends it logs the session ID and status, then resolves with true.
 */
package br.com.ralvitro

import android.util.Log
import com.facebook.react.bridge.Promise
import com.lexisnexisrisk.threatmetrix.TMXEndNotifier
import com.lexisnexisrisk.threatmetrix.TMXProfilingHandle

class CompletionNotifier(private val _promise: Promise) : TMXEndNotifier {
  override fun complete(result: TMXProfilingHandle.Result) {
      Log.d("CYBERSOURCE", "Profile completed - " + result.sessionID + " - " + result.status.desc)

    _promise.resolve(true)
  }
}
