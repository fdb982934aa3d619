package io.unico.liveness

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.server.AnalysisServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OzLivenessSDKTest {
    private val server = AnalysisServer("user@example.com", "secret").start()

    @After
    fun stop() = server.stop()

    @Test
    fun setUpRunsBehindTheLicenceCheckThenConnectsToTheAnalysisServer() {
        initRefused(licenceFile(listOf(context.packageName), expiresInSeconds = 86_400))
        Recorder<String?>().also { OzLivenessSDK.setApiConnection(null, it) }.await()
        assertFalse(OzLivenessSDK.isLoggedIn())

        val listener = Recorder<String?>()
        OzLivenessSDK.setApiConnection(OzConnection.fromCredentials(server.url, "user@example.com", "secret"), listener)

        assertTrue(listener.await().getOrThrow()!!.isNotEmpty())
        assertTrue(OzLivenessSDK.isLoggedIn())
        assertSame(OzLivenessSDK.config, OzLivenessSDK.getConfig())
        assertEquals(null, OzLivenessSDK.currentLivenessCancelable)
    }
}
