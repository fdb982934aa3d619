package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.Address

/**
 * Class used to provide the implementation of the [Address] parameter
 * collector.
 */
internal class AddressProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Each call returns a new Address bound to the same Application; no instance is cached here.
     */
    override fun invoke(): DeviceParameter {
        return Address(application)
    }
}
