/*
 * Defers building a UsbMassStorageEnabled global-settings parameter until invoked, passing along
 * the Application kept from construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.UsbMassStorageEnabled

internal class UsbMassStorageProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Evaluated again on every call rather than stored once.
     */
    override fun invoke(): DeviceParameter = UsbMassStorageEnabled(application)
}
