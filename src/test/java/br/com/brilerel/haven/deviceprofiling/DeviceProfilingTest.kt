package br.com.brilerel.haven.deviceprofiling

import br.com.brilerel.haven.assertStopsIn
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes
import br.com.brilerel.haven.deviceprofiling.featureflag.FeatureFlag
import br.com.brilerel.haven.deviceprofiling.featureflag.FeatureFlagRootDetails
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceProfilingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun profilingStopsWhereTheEnvironmentTableIsDecoded() {
        assertStopsIn("br.com.brilerel.haven.deviceprofiling.enums.EnumHandler", "<clinit>") {
            DeviceProfiling(app, null, EnvTypes.UAT)
        }
        assertStopsIn("br.com.brilerel.haven.deviceprofiling.DeviceProfilingCrypto", "<clinit>") {
            DeviceProfilingCrypto.encryptEvent("{}", EnvTypes.PROD)
        }
    }

    @Test
    fun featureFlagConfigIsRejectedFallsBackToTheSampleOrIsReadUpToTheHiddenModuleNames() {
        // The config object's key decodes from an empty string, so it is "".
        assertThrows(JSONException::class.java) { FeatureFlag.setFeatureFlagInit(JSONObject(), app) }
        assertNull(FeatureFlag.featureFlagValues)

        // Module flags missing: the sample defaults, whose own keys are hidden.
        assertStopsIn("br.com.brilerel.haven.deviceprofiling.featureflag.FeatureFlagJSONSample", "<clinit>") {
            FeatureFlag.setFeatureFlagInit(JSONObject().put("", JSONObject()), app)
        }

        val flags = JSONObject()
        listOf("geo", "sensors", "state", "hardware", "camera", "threat", "overlay", "malware",
            "root_suspect_folders", "root_su_access", "root_has_cyanogen").forEach { flags.put(it, "on") }
        assertStopsIn("br.com.brilerel.haven.deviceprofiling.featureflag.FeatureFlag", "decodeShortString") {
            FeatureFlag.setFeatureFlagInit(JSONObject().put("", flags), app)
        }
    }

    @Test
    fun rootDetailsThatCannotBeReadTurnEveryCheckOn() {
        val unread = FeatureFlagRootDetails(JSONObject())
        assertTrue(unread.isSuspectFolders && unread.isSuAccess && unread.isHasCyanogen)
    }
}
