/*
 * Supplies a SimOperator device parameter on demand by acting as a no-argument function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimOperator

internal class SimOperatorProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Custom getter with no stored value, so each invoke creates a new SimOperator.
     */
    private val parameter: DeviceParameter
        get() = SimOperator(application)

    override fun invoke(): DeviceParameter = parameter
}
