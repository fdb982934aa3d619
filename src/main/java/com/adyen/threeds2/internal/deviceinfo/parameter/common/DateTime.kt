package com.adyen.threeds2.internal.deviceinfo.parameter.common

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Reports the device's current date and time in UTC, as yyyyMMddHHmmss.
 */
class DateTime : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() {
            val format = SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return DeviceParameterResult.Success.StringValue(format.format(Date()))
        }
}
