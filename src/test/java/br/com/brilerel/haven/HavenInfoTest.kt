package br.com.brilerel.haven

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class HavenInfoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val info = HavenInfo(app)
    private val heard = mutableListOf<String>()

    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    private fun runChecks() {
        info.rootCheck(object : HavenInfo.HavenRootCheck {
            override fun isRooted() { heard += "rooted" }
            override fun notRooted() { heard += "notRooted" }
        })
        info.denyListCheck(object : HavenInfo.HavenDetectDenyList {
            override fun isEnable() { heard += "denyList" }
            override fun isDisable() { heard += "noDenyList" }
        })
        info.simulatorCheck(object : HavenInfo.HavenSimulatorCheck {
            override fun isSimulator() { heard += "simulator" }
            override fun notSimulator() { heard += "notSimulator" }
        })
        info.hookCheck(object : HavenInfo.HavenHookCheck {
            override fun detected() { heard += "hook" }
            override fun notDetected() { heard += "noHook" }
        })
        info.checkAppOrigin(object : HavenInfo.HavenAppOrigin {
            override fun fromPlayStore() { heard += "playStore" }
            override fun notFromPlayStore() { heard += "notPlayStore" }
        })
    }

    @Test
    fun eachCheckCallsBackOnceAndTheHiddenOnesStopAtTheirDecoders() {
        runChecks()

        assertEquals(listOf("notRooted", "noDenyList", "notSimulator", "noHook", "notPlayStore"), heard)
        assertFalse(info.isDeviceRooted || info.hasMagisk() || info.isCyanogen || info.possibleHookCheck())
        assertFalse(info.isPkgInstalledList.containsValue(true))
        assertStopsIn("LanleRex.RootDetector", "decryptString") {
            info.fridaCheck(object : HavenInfo.HavenFridaCheck {
                override fun isDetected() {}
                override fun notDetected() {}
            })
        }
        assertStopsIn("LanleRex.SystemProbe", "decryptString") {
            info.adbEnable(object : HavenInfo.AdbEnable {
                override fun isEnable() {}
                override fun isDisable() {}
            })
        }
        assertStopsIn("LanleRex.DebugDetector", "decryptWithTable") {
            info.debugCheck(object : HavenInfo.HavenDegugCheck {
                override fun detected() {}
                override fun notDetected() {}
            })
        }
    }

    @Test
    fun rootAppsAreFoundByPackageButWithoutASuBinaryTheDeviceIsNotRooted() {
        install("com.topjohnwu.magisk")
        install("com.devadvance.rootcloak")

        assertTrue(info.hasMagisk())
        assertTrue(info.checkRootManagerApps())
        assertTrue(info.checkRootCloakingPackages())
        assertFalse(info.checkPotentialRootApps())
        assertEquals(true, info.isPkgInstalledList["com.topjohnwu.magisk"])
        assertEquals(false, info.isPkgInstalledList["eu.chainfire.supersu"])
        assertFalse(info.isDeviceRooted)
    }

    @Test
    fun emulatorBuildAndPlayStoreInstallerAreReported() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:14/UE1A/1:userdebug/dev-keys")
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")

        runChecks()

        assertEquals(listOf("notRooted", "noDenyList", "simulator", "noHook", "playStore"), heard)
    }
}
