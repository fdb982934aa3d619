/*
 * Yields a SimCarrierId parameter through the function type's invoke, which forwards to parameter.
 * Its only state is the Application given at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierId

internal class DeviceParametersDataVersion16SimCarrierIdProvider(
    private val application: Application
) : () -> DeviceParameter {
    override fun invoke(): DeviceParameter {
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        return SimCarrierId(application)
    }
}
