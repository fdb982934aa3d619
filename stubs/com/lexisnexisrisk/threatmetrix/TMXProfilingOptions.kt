// Stand-in for the ThreatMetrix device-profiling SDK, which no registry here serves.
package com.lexisnexisrisk.threatmetrix

class TMXProfilingOptions {
    internal var session: String? = null
    private var customAttributes: List<String>? = null

    fun setCustomAttributes(attributes: List<String>?): TMXProfilingOptions = apply { customAttributes = attributes }

    fun setSessionID(sessionID: String): TMXProfilingOptions = apply { session = sessionID }
}
