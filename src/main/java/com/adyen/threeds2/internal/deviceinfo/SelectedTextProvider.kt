/*
 * Acts as a zero-argument function whose DeviceParameter is a BluetoothDiscoverability built from
 * the held Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.BluetoothDiscoverability

internal class SelectedTextProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call creates a new instance; nothing is cached between calls.
     */
    override fun invoke(): DeviceParameter = BluetoothDiscoverability(application)
}
