package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DeviceProvisioned

/**
 * Class used to provide the implementation of the [DeviceProvisioned] parameter
 * collector.
 */
internal class DeviceProvisionedProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Nothing is cached, so calling this twice yields two separate DeviceProvisioned instances
     * sharing one Application.
     */
    override fun invoke(): DeviceParameter {
        return DeviceProvisioned(application)
    }
}
