/*
 * Acts as a no-argument function that builds a PhoneCount parameter from the stored Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.PhoneCount

internal class DeviceParametersDataVersion16PhoneCountProvider(
    private val application: Application
) : () -> DeviceParameter {
    /**
     * Returns a new object on every call.
     */
    override fun invoke(
    ): DeviceParameter = PhoneCount(application)
}
