/*
 * Defers building the ManufacturerCode device parameter until the function is invoked, keeping the
 * Application needed to construct it.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.ManufacturerCode

/**
 * Provide a [DeviceParameter] for [ManufacturerCode]
 */
internal class ManufacturerCodeProvider(private val application: Application) :
    Function0<DeviceParameter> {

    /**
     * Every invocation creates a separate ManufacturerCode, so repeated calls never share an
     * instance.
     */
    override fun invoke(): DeviceParameter {
        return ManufacturerCode(application)
    }
}
