package io.unico.liveness.jalvolia

import com.google.gson.Gson
import io.unico.sdk.capture.CaptureCallbacks
import io.unico.sdk.capture.CaptureConfig
import io.unico.sdk.capture.CaptureResult
import io.unico.sdk.capture.EncryptionCallback
import io.unico.sdk.capture.EncryptionRequest
import io.unico.sdk.capture.LivenessData
import io.unico.sdk.capture.SelfieSetup
import io.unico.sdk.capture.ServiceLocator
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JalvoLiaActivityTest {
    @Test
    fun startCaptureStopsAtTheDecodeOfTheScreensHiddenKeys() {
        val callbacks = object : CaptureCallbacks {
            override fun onActivityDestroyed() {}

            override fun onResult(result: CaptureResult, data: LivenessData?, onDone: () -> Unit) {}

            override fun requestEncryption(request: EncryptionRequest, callback: EncryptionCallback) {}

            override fun onPredict(hint: Boolean) {}
        }
        val error = assertThrows(LinkageError::class.java) {
            JalvoLiaActivity.startCapture(RuntimeEnvironment.getApplication(), true, 0, CaptureConfig(), callbacks)
        }
        if (error is ExceptionInInitializerError) {
            assertTrue(error.cause is ClassNotFoundException)
        }
    }

    @Test
    fun theLivenessSetupComesFromTheRegistryAndAMissingOneStopsAtItsMessage() {
        // The message that names the missing type is decoded from an empty encoded string.
        assertThrows(StringIndexOutOfBoundsException::class.java) { JalvoLiaActivity1.invoke() }

        val setup = SelfieSetup()
        ServiceLocator.register(SelfieSetup::class) { setup }
        assertSame(setup, JalvoLiaActivity1.invoke())
    }

    @Test
    fun aConfigParsedWithoutItsKeysCanBeKeptInASet() {
        val json = "{\"CameraType\":1}"
        val config = Gson().fromJson(json, CaptureConfig::class.java)
        assertTrue(hashSetOf(config).contains(Gson().fromJson(json, CaptureConfig::class.java)))
    }
}
