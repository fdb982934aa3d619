package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimSpecificCarrierId

/**
 * Class used to provide the implementation of the [SimSpecificCarrierId] parameter
 * collector.
 */
internal class CarrierIdProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Creates a new SimSpecificCarrierId on each invocation, passing along the Application this
     * provider was built with.
     */
    override fun invoke(): DeviceParameter {
        return SimSpecificCarrierId(application)
    }
}
