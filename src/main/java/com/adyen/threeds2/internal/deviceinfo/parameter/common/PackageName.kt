package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the package name of the app.
 */
class PackageName(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(application.packageName.orEmpty())
}
