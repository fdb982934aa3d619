package LanleRex

import android.location.Location
import br.com.brilerel.haven.assertStopsIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CollectorsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun fix(accuracy: Float, ageMillis: Long) = Location("gps").apply {
        latitude = -23.5
        longitude = -46.6
        this.accuracy = accuracy
        time = System.currentTimeMillis() - ageMillis
    }

    @Test
    fun collectorsReadTheDeviceOrStopAtTheirHiddenStrings() {
        val tracker = LocationTracker(app)
        tracker.startUpdates()
        assertEquals(0.0, tracker.latitude, 0.0)
        assertEquals("UNRELIABLE", tracker.source)
        assertEquals("", tracker.resolveProviderType())
        assertEquals("robolectric", DeviceInfo2().model)

        assertStopsIn("LanleRex.WifiScanReceiver", "decrypt") { WifiScanReceiver(app).scanNetworks { } }
        assertStopsIn("LanleRex.BatteryHelper", "decodeString") { BatteryHelper(app).isCharging }
        assertStopsIn("LanleRex.SettingsReader", "getSystemSettingInt") { SettingsReader(app).systemSettingInt }
        assertStopsIn("LanleRex.SystemProbe", "decryptString") { SystemProbe.averageCoreUsage() }
        val config = BaseConfig.ReportConfig(1)
        assertStopsIn("LanleRex.DeviceInfoJson", "obfuscatedString") { DeviceInfoJson(config, true, 1, 2, 3, 4, 5).toJson() }
        assertStopsIn("LanleRex.JsonSettingEntry", "decode") { JsonSettingEntry(config, true, 1, 2, 3, 4, 5).toJson() }
        assertStopsIn("LanleRex.TimingReport", "decodeString") { TimingReport(config, true, 1, 2, 3, "4", "5", "6", 7).toJson() }
    }

    @Test
    fun aFixIsGradedByItsAccuracyAndAge() {
        val tracker = LocationTracker(app)

        tracker.onLocationChanged(fix(10f, 1_000))
        assertEquals("PRECISE", tracker.source)
        assertEquals(-46.6, tracker.longitude, 0.0)
        // The fix's provider, "gps", is neither of the names that decode from empty strings here.
        assertEquals("OTHER", tracker.resolveProviderType())
        tracker.onLocationChanged(fix(80f, 1_000))
        assertEquals("COARSE", tracker.source)
        tracker.onLocationChanged(fix(10f, 60_000))
        assertEquals("UNRELIABLE", tracker.source)
    }
}
