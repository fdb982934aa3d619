package com.adyen.threeds2.internal.deviceinfo.parameter.settings

import android.app.Application
import android.content.ContentResolver
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the value of one entry of the device's settings, read by [read] (Settings.Global, Secure or System).
 */
abstract class SettingDeviceParameter(
    private val application: Application,
    private val name: String,
    private val read: (ContentResolver, String) -> String?
) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(read(application.contentResolver, name).orEmpty())
}
