/*
 * Acts as a zero-argument function that yields a NetworkOperatorName parameter built from the held
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkOperatorName

internal class TextSizeUnitProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call makes a new instance.
     */
    override fun invoke(): DeviceParameter = NetworkOperatorName(application)
}
