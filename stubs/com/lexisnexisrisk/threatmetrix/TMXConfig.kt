// Stand-in for the ThreatMetrix device-profiling SDK, which no registry here serves. It holds the
// settings that CybersourceModule gives it; there is no profiling service behind it.
package com.lexisnexisrisk.threatmetrix

import android.content.Context
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections

class TMXConfig {
    private var orgId: String? = null
    private var context: Context? = null
    private var profilingConnections: TMXProfilingConnections? = null

    fun setOrgId(orgId: String): TMXConfig = apply { this.orgId = orgId }

    fun setContext(context: Context): TMXConfig = apply { this.context = context }

    fun setProfilingConnections(connections: TMXProfilingConnections): TMXConfig =
        apply { profilingConnections = connections }
}
