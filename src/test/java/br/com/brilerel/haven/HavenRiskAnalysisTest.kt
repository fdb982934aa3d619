package br.com.brilerel.haven

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class HavenRiskAnalysisTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun level(): String {
        val levels = mutableListOf<String>()
        HavenRiskAnalysis(app).analyze(object : HavenRiskAnalysis.RiskAnalysis {
            override fun noRisk() { levels += "no" }
            override fun lowRisk() { levels += "low" }
            override fun mediumRisk() { levels += "medium" }
            override fun highRisk() { levels += "high" }
        })
        return levels.single()
    }

    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    @Test
    fun aCleanDeviceHasNoRisk() {
        assertEquals("no", level())
    }

    @Test
    fun theLevelFollowsTheWeightOfWhatIsFound() {
        ShadowBuild.setTags("test-keys")
        assertEquals("low", level())

        ShadowBuild.setTags("release-keys")
        install("com.topjohnwu.magisk")
        assertEquals("medium", level())

        ShadowBuild.setTags("test-keys")
        install("com.devadvance.rootcloak")
        assertEquals("high", level())

        shadowOf(app.packageManager).removePackage("com.topjohnwu.magisk")
        shadowOf(app.packageManager).removePackage("com.devadvance.rootcloak")
        ShadowBuild.setType("eng")
        assertEquals("high", level())
    }
}
