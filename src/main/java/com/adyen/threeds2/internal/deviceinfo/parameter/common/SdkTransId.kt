package com.adyen.threeds2.internal.deviceinfo.parameter.common

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.util.UUID

/**
 * Reports a new transaction id; each instance draws its own.
 */
class SdkTransId : DeviceParameter() {

    private val transactionId = UUID.randomUUID().toString()

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(transactionId)
}
