package io.unico.liveness

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentFactory
import io.unico.liveness.sdk.core.LivenessResult
import io.unico.liveness.sdk.core.LivenessResultContract
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.screens.LivenessActivity
import io.unico.liveness.sdk.screens.LivenessFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LivenessScreenTest {
    private val actions = listOf(OzAction.Smile, OzAction.HeadLeft)

    @Test
    fun withoutALicenceTheLivenessScreenEndsInTheLicenceError() {
        initRefused(licenceFile(listOf("com.example.other"), expiresInSeconds = 86_400))

        val byIntent = assertThrows(LicenseException::class.java) { OzLivenessSDK.createStartIntent(actions) }
        val byContract = assertThrows(LicenseException::class.java) { LivenessResultContract().createIntent(context, actions) }
        val byFragment = assertThrows(LicenseException::class.java) { LivenessFragment.create(actions) }
        // Started by hand, the screen stops at the licence's logo setting in onCreate.
        val intent = Intent(context, LivenessActivity::class.java)
            .putExtra("io.unico.liveness.sdk.ACTIONS", actions.map { it.ordinal }.toIntArray())
        val byActivity = assertThrows(LicenseException::class.java) { Robolectric.buildActivity(LivenessActivity::class.java, intent).create() }

        listOf(byIntent, byContract, byFragment, byActivity).forEach {
            assertEquals(OzLivenessResultCode.LICENSE_NOT_INITIALIZED, it.apiErrorCode)
            assertTrue(it.message!!, it.message!!.startsWith("License is not initialized (License error. Bundle"))
        }
    }

    @Test
    fun theFragmentManagerRecreatesTheFragmentByItsClassName() {
        // After rotation or process death the fragment manager builds it again through its
        // no-arg constructor, as FragmentFactory does here.
        val fragment = FragmentFactory().instantiate(context.classLoader, LivenessFragment::class.java.name)

        assertTrue(fragment is LivenessFragment)
    }

    @Test
    fun resultCodesBecomeLivenessResults() {
        val contract = LivenessResultContract()
        val video = OzAbstractMedia.OzVideo(OzMediaTag.VideoSelfieSmile, "/videos/smile.mp4")
        val withMedia = Intent().putExtra("io.unico.liveness.sdk.MEDIA_RESULT", arrayOf<OzAbstractMedia>(video))
        val withError = Intent().putExtra("io.unico.liveness.sdk.ERROR_MESSAGE", "No front camera")

        assertEquals(LivenessResult.Success(listOf(video)), contract.parseResult(Activity.RESULT_OK, withMedia))
        assertEquals(LivenessResult.Success(null), contract.parseResult(Activity.RESULT_OK, Intent()))
        assertEquals(LivenessResult.UserClosed, contract.parseResult(OzLivenessResultCode.USER_CLOSED_LIVENESS, null))
        assertEquals(LivenessResult.Timeout, contract.parseResult(OzLivenessResultCode.FACE_ALIGNMENT_TIMEOUT, null))
        assertEquals(LivenessResult.Error(8, "No front camera"), contract.parseResult(8, withError))
    }
}
