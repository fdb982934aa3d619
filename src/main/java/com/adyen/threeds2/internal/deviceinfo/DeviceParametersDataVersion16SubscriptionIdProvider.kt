/*
 * Provides a SubscriptionId parameter when invoked as a no-argument function. It forwards to
 * parameter, which passes along the Application held since construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SubscriptionId

internal class DeviceParametersDataVersion16SubscriptionIdProvider(
    private val application: Application
) : () -> DeviceParameter {
    override fun invoke(): DeviceParameter {
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        return SubscriptionId(application)
    }
}
