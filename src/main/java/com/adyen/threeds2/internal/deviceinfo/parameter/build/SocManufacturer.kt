package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the maker of the system on chip from [Build].
 */
class SocManufacturer : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(Build.SOC_MANUFACTURER.orEmpty())
}
