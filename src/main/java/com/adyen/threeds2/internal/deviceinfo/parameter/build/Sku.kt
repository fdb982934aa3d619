package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the SKU of the hardware from [Build].
 */
class Sku : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(Build.SKU.orEmpty())
}
