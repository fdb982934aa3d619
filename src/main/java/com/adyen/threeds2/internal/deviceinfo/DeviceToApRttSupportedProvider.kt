package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsDeviceToApRttSupported

/**
 * Used to provide a [DeviceParameter] for [IsDeviceToApRttSupported].
 *
 * @property application Used to retrieve the parameter value.
 */
internal class DeviceToApRttSupportedProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call passes the held application to a new IsDeviceToApRttSupported, and no result is
     * kept between calls.
     */
    override fun invoke(): DeviceParameter = IsDeviceToApRttSupported(application)
}
