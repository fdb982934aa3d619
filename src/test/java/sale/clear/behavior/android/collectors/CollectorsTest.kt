package sale.clear.behavior.android.collectors

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Sensor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import sale.clear.behavior.android.collectors.connections.bitwises.ConnectionSystemSupportsBitwise
import sale.clear.behavior.android.collectors.cpu.readers.CpuFrequencyKeyPairValueReader
import sale.clear.behavior.android.collectors.cpu.readers.CpuTemperatureKeyPairValueReader
import sale.clear.behavior.android.collectors.hardware.HardwareInfo
import sale.clear.behavior.android.collectors.ids.PseudoIDHash
import sale.clear.behavior.android.collectors.screen.ScreenInfo
import sale.clear.behavior.android.collectors.sensors.SensorInfo

@RunWith(RobolectricTestRunner::class)
class CollectorsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "xxhdpi")
    fun collectorsReadTheDevice() {
        val hardware = HardwareInfo(app)
        assertTrue(hardware.hardDiskSize > 0)
        val activity = Robolectric.setupActivity(Activity::class.java)
        val display = activity.windowManager.defaultDisplay
        shadowOf(display).setDisplayHdrCapabilities(display.displayId, 1000f, 500f, 0.1f, 2, 3)
        val screen = ScreenInfo(activity)
        assertEquals("2,3", screen.hdrCapabilities)
        assertEquals("480", screen.density)
        assertEquals("xxhdpi", screen.bucket)
        assertTrue(SensorInfo(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).info.isNotEmpty())
        val cpu = CpuFrequencyKeyPairValueReader().values + CpuTemperatureKeyPairValueReader().values
        assertTrue(cpu.getValue("CpuFrequency").toDouble() >= 0 && cpu.getValue("CpuTemperature").toDouble() >= 0)

        val id = PseudoIDHash(app).hash
        assertEquals(id, PseudoIDHash(app).hash)
        ShadowBuild.setModel("Pixel 7")
        assertNotEquals(id, PseudoIDHash(app).hash)
    }

    @Test
    fun eachSupportedConnectionSetsItsBit() {
        val packageManager = shadowOf(app.packageManager)
        listOf(PackageManager.FEATURE_WIFI, PackageManager.FEATURE_WIFI_RTT, PackageManager.FEATURE_ETHERNET,
            PackageManager.FEATURE_TELEPHONY_GSM).forEach { packageManager.setSystemFeature(it, false) }
        val bitwise = ConnectionSystemSupportsBitwise(app.packageManager)
        assertEquals(0, bitwise.value)

        packageManager.setSystemFeature(PackageManager.FEATURE_WIFI, true)
        packageManager.setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true)
        assertEquals(0x1 or 0x8, bitwise.value)
    }
}
