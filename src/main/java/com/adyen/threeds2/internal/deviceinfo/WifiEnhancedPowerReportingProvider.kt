package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsEnhancedPowerReportingSupported

/**
 * Class used to provide the implementation of the [IsEnhancedPowerReportingSupported] parameter
 * collector.
 */
internal class WifiEnhancedPowerReportingProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Implements the function type, so this provider can be passed wherever a () ->
     * DeviceParameter factory is expected.
     */
    override fun invoke(): DeviceParameter {
        return IsEnhancedPowerReportingSupported(application)
    }
}
