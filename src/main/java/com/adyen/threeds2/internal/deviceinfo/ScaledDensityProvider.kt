/*
 * Wraps the Application in a function that returns a ScaledDensity device parameter when called.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.ScaledDensity

internal class ScaledDensityProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Building happens on every invocation, so repeated calls never share one ScaledDensity
     * instance.
     */
    override fun invoke(): DeviceParameter = ScaledDensity(application)
}
