/*
 * Supplies a Density device parameter on demand by acting as a no-argument function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.Density

internal class DensityProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Getter without a backing field, so each invoke constructs a fresh Density.
     */
    private val parameter: DeviceParameter
        get() = Density(application)

    override fun invoke(): DeviceParameter = parameter
}
