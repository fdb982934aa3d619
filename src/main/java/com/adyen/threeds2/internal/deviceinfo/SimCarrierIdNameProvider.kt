/*
 * Acts as a no-argument function that yields a SimCarrierIdName parameter built from the held
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName

internal class SimCarrierIdNameProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * Every call constructs a new parameter, and this provider stores no result.
     */
    override fun invoke(): DeviceParameter =
        createParameter()

    private fun createParameter(): DeviceParameter =
        SimCarrierIdName(application)
}
