package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import io.unico.sdk.capture.SecurityGetDeviceCase
import io.unico.sdk.capture.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sale.clear.behavior.android.collectors.ids.PseudoIDHash

@RunWith(RobolectricTestRunner::class)
class UnicoSecuritySDKTest {
    @Test
    fun registersTheDeviceCaseAndGivesTheDeviceIdAndLocation() {
        val app = RuntimeEnvironment.getApplication()
        val sdk = UnicoSecuritySDK(app, Dispatchers.Unconfined)
        assertNotNull(ServiceLocator.resolve(SecurityGetDeviceCase::class))

        val result = runBlocking { sdk.getDeviceInfo() }

        assertEquals(PseudoIDHash(app).hash, result.ip)
        // The tracker's provider names are hidden strings, so it has no fix.
        assertEquals(0.0, result.geolocation.latitude, 0.0)
        assertEquals(0.0, result.geolocation.longitude, 0.0)
    }
}
