package com.adyen.threeds2.internal.deviceinfo

import android.Manifest
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Success.StringValue
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.HttpProxy
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SysPropSettingVersion
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.LineOneNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceParametersDataVersion16Test {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun gathersEveryProviderUntilXdpiDecodesItsIdentifier() {
        val data = DeviceParametersDataVersion16(app)
        val error = assertThrows(ExceptionInInitializerError::class.java) { data.collect() }
        assertTrue(error.cause is UnsupportedOperationException)

        // Each provider before Xdpi and Ydpi gives one parameter of its own.
        val gathered = data.providers.dropLast(2).associate { provider ->
            (provider() as DeviceParameter).let { it.javaClass.simpleName to it.get() }
        }
        assertEquals(data.providers.size - 2, gathered.size)
        assertEquals(StringValue(Build.BRAND), gathered["Brand"])
        assertEquals(StringValue(app.packageName), gathered["PackageName"])
    }

    @Test
    fun aSettingGivesItsValueAndABlankOneFails() {
        Settings.Global.putString(app.contentResolver, Settings.Global.HTTP_PROXY, "proxy:8080")
        assertEquals(StringValue("proxy:8080"), HttpProxy(app).get())
        Settings.Global.putString(app.contentResolver, Settings.Global.HTTP_PROXY, " ")
        assertEquals(Failure(Failure.Reason.NULL_OR_BLANK), HttpProxy(app).get())
    }

    @Test
    fun aValueThePlatformDroppedIsUnsupported() {
        assertEquals(Failure(Failure.Reason.UNSUPPORTED_OR_DEPRECATED), SysPropSettingVersion().get())
    }

    @Test
    fun aParameterBehindAPermissionNeedsIt() {
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setLine1Number("5551234")
        assertEquals(Failure(Failure.Reason.PERMISSION_NOT_GRANTED), LineOneNumber(app).get())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS)
        assertEquals(StringValue("5551234"), LineOneNumber(app).get())
    }
}
