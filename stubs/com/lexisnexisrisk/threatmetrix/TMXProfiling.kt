// Stand-in for the ThreatMetrix device-profiling SDK, which no registry here serves. Without the
// profiling service, profile() reports at once to the notifier that the session was not profiled.
package com.lexisnexisrisk.threatmetrix

class TMXProfiling private constructor() {
    private var config: TMXConfig? = null

    fun init(config: TMXConfig) {
        this.config = config
    }

    fun profile(options: TMXProfilingOptions, notifier: TMXEndNotifier) {
        checkNotNull(config) { "init was not called" }
        notifier.complete(TMXProfilingHandle.Result(options.session, TMXProfilingHandle.Status.NOT_PROFILED))
    }

    companion object {
        private val instance = TMXProfiling()

        @JvmStatic
        fun getInstance(): TMXProfiling = instance
    }
}
