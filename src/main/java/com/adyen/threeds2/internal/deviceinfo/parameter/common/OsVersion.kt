package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the Android release the device runs.
 */
class OsVersion : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(Build.VERSION.RELEASE.orEmpty())
}
