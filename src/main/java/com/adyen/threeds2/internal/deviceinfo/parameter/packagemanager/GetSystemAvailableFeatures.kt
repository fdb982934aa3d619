package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the names of the features that the system offers.
 */
class GetSystemAvailableFeatures(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringsListValue(
            application.packageManager.systemAvailableFeatures.mapNotNull { it.name }
        )
}
