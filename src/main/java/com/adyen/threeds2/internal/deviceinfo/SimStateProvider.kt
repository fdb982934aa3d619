/*
 * Produces a SimState device parameter from the stored application whenever the provider is called
 * as a function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimState

internal class SimStateProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Computed on each access and never stored.
     */
    private val parameter: DeviceParameter
        get() = SimState(application)

    override fun invoke(): DeviceParameter {
        return parameter
    }
}
