/*
 * Holds an Application and, on each invocation, builds a new SimCountryIso device parameter from
 * it, returned as Any.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCountryIso

internal class SimCountryIsoProvider(private val application: Application) :
    () -> Any {

    override fun invoke(): Any = createParameter()

    /**
     * No instance is reused across calls.
     */
    private fun createParameter(): DeviceParameter = SimCountryIso(application)
}
