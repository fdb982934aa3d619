// Stand-in for the ThreatMetrix device-profiling SDK, which no registry here serves.
package com.lexisnexisrisk.threatmetrix.tmxprofilingconnections

import java.util.concurrent.TimeUnit

class TMXProfilingConnections {
    private var connectionTimeoutMillis: Long = 0
    private var retryTimes: Int = 0

    fun setConnectionTimeout(timeout: Long, unit: TimeUnit): TMXProfilingConnections =
        apply { connectionTimeoutMillis = unit.toMillis(timeout) }

    fun setRetryTimes(times: Int): TMXProfilingConnections = apply { retryTimes = times }
}
