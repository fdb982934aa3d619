/*
 * Acts as a no-argument function that builds a Time12Or24 parameter from the Application held
 * since construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.Time12Or24

internal class DeviceParametersDataVersion16Time12Or24Provider(
    private val application: Application
) : () -> DeviceParameter {
    /**
     * Returns a new object on every call.
     */
    override fun invoke(
    ): DeviceParameter = Time12Or24(application)
}
