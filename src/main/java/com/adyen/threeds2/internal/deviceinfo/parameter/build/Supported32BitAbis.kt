package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the 32-bit ABIs that the device supports, from [Build].
 */
class Supported32BitAbis : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringsListValue(Build.SUPPORTED_32_BIT_ABIS.toList())
}
