package com.privora.acessobio_android

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import com.privora.acessobio_android.activities.SelfieXActivity
import com.privora.acessobio_android.document.DocumentXActivity
import io.unico.sdk.capture.DocumentCaptureCallback
import io.unico.sdk.capture.DocumentCaptureResult
import io.unico.sdk.capture.FaceValidator
import io.unico.sdk.capture.SelfieActivityLauncher
import io.unico.sdk.capture.MaskGeometry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptureScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    // The camera screens' base class decodes a tag through a hidden class when it is set up: the
    // first use fails with that, and every later use finds the class unusable.
    private fun assertStopsAtTheCameraScreensHiddenSetUp(start: () -> Unit) {
        val error = assertThrows(LinkageError::class.java) { start() }
        if (error is ExceptionInInitializerError) {
            assertTrue(error.cause is ClassNotFoundException)
        }
    }

    @Test
    fun selfieLauncherStopsAtTheCameraScreensHiddenSetUp() {
        assertStopsAtTheCameraScreensHiddenSetUp { SelfieActivityLauncher(SelfieXActivity(), Intent()) }
    }

    @Test
    fun documentScreenStopsAtTheCameraScreensHiddenSetUp() {
        assertStopsAtTheCameraScreensHiddenSetUp {
            DocumentXActivity.setCameraBioManager(object : DocumentCaptureCallback {
                override fun onSuccess(result: DocumentCaptureResult) {}

                override fun onTimeout() {}

                override fun onCancel() {}
            })
        }
    }

    @Test
    fun aDetectedFaceWithoutItsNoseLandmarkIsNotCentred() {
        val validator = FaceValidator(MaskGeometry(1000f, 1600f, 1f, 100f, 600f, 900f, 100f), false)
        val eyes = listOf(4, 10).associateWith { FaceLandmark(it, PointF(400f, 700f)) }

        assertFalse(validator.isFaceValid(Face(eyes, 0.1f, 0.9f, 0.9f, 0f, 0f, 0f)))
    }

    @Test
    fun aFaceWhoseProbabilitiesWereNotComputedIsStillChecked() {
        val validator = FaceValidator(MaskGeometry(1000f, 1600f, 1f, 100f, 600f, 900f, 100f), false)
        // Mirrored, both eyes lie at x 50, left of the oval.
        val landmarks = listOf(4, 10, 6).associateWith { FaceLandmark(it, PointF(950f, 700f)) }

        assertFalse(validator.isFaceValid(Face(landmarks, null, null, null, 0f, 0f, 0f)))
    }

    @Test
    fun permissionScreenIsStartedAndStopsAtTheDecodeOfItsPermission() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AskPermissionActivity.start(host, Any())

        val started = shadowOf(host).nextStartedActivity
        assertEquals(AskPermissionActivity::class.java.name, started.component?.className)
        assertThrows(StringIndexOutOfBoundsException::class.java) {
            Robolectric.buildActivity(AskPermissionActivity::class.java, started).create()
        }
    }
}
