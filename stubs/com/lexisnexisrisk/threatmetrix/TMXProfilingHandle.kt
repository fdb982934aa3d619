// Stand-in for the ThreatMetrix device-profiling SDK, which no registry here serves.
package com.lexisnexisrisk.threatmetrix

class TMXProfilingHandle {
    class Result(val sessionID: String?, val status: Status)

    enum class Status(val desc: String) {
        NOT_PROFILED("the profiling service is not available")
    }
}
