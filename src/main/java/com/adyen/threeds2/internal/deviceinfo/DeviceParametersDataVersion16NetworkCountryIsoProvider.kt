/*
 * Acts as a no-argument function that yields a NetworkCountryIso parameter. invoke forwards to
 * parameter, which passes in the Application held since construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkCountryIso

internal class DeviceParametersDataVersion16NetworkCountryIsoProvider(
    private val application: Application
) : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        // Nothing is cached, so each invoke produces a fresh result.
        return NetworkCountryIso(application)
    }
}
