// Stand-in for the ThreatMetrix device-profiling SDK, which no registry here serves.
package com.lexisnexisrisk.threatmetrix

interface TMXEndNotifier {
    fun complete(result: TMXProfilingHandle.Result)
}
