package com.adyen.threeds2.internal.security

import com.adyen.threeds2.Warning
import com.adyen.threeds2.internal.security.checker.SecurityCheckerImpl
import com.adyen.threeds2.parameters.ConfigParameters
import com.adyen.threeds2.util.AdyenConfigParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SecurityChecksTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun givesTheWarningsOfTheChecksThatFire() {
        ShadowBuild.setTags("test-keys")
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu")
        val config = ConfigParameters()
        config.addParam(null, AdyenConfigParameters.SECURITY_TRUSTED_APP_STORES, "com.android.vending")
        config.addParam(null, AdyenConfigParameters.SECURITY_MALICIOUS_APPS, "com.example.malicious")

        val warnings = SecurityChecks.newInstance(app, config).securityWarnings

        // rooted, not from a trusted store, emulator; the emulator's id and message are blank
        assertEquals(listOf(Warning.Severity.HIGH, Warning.Severity.HIGH, Warning.Severity.HIGH), warnings.map { it.severity })
        assertEquals("", warnings[2].id)
    }

    @Test
    fun emulatorCheckFiresOnlyOnAnEmulatorBuild() {
        val check = EmulatorSecurityCheck(SecurityCheckerImpl())
        assertNull(check.generateWarning(app))
        ShadowBuild.setHardware("ranchu")
        assertEquals(Warning.Severity.HIGH, check.generateWarning(app)!!.severity)
    }

    @Test
    fun trustedStoreAndMaliciousAppsAreSkippedWithoutConfiguration() {
        val check = AppIntegritySecurityCheck(null, null, null, SecurityCheckerImpl())
        assertNull(check.generateWarning(app))
        val fromStore = AppIntegritySecurityCheck(null, listOf("com.android.vending"), null, SecurityCheckerImpl())
        assertEquals(Warning.Severity.HIGH, fromStore.generateWarning(app)!!.severity)
    }
}
