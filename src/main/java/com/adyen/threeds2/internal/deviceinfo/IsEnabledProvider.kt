/*
 * Wraps creation of the IsEnabled device parameter in a no-argument function that keeps the
 * Application it was given.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.IsEnabled

/**
 * Provide a [DeviceParameter] for [IsEnabled]
 */
internal class IsEnabledProvider(private val application: Application) : Function0<DeviceParameter> {

    /**
     * Builds a new IsEnabled on every call, passing the same Application each time.
     */
    override fun invoke(): DeviceParameter {
        return IsEnabled(application)
    }
}
