package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports whether the device runs in safe mode.
 */
class IsSafeMode(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(application.packageManager.isSafeMode.toString())
}
