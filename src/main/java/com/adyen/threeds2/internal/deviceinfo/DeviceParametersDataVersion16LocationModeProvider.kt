/*
 * Supplies a LocationMode parameter through a no-argument function, using the Application held
 * since construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.LocationMode

internal class DeviceParametersDataVersion16LocationModeProvider(
    private val application: Application
) : () -> DeviceParameter {
    /**
     * Each invocation constructs a separate instance.
     */
    override fun invoke(
    ): DeviceParameter = LocationMode(application)
}
