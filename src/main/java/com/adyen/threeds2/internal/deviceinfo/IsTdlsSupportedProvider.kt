/*
 * Acts as a zero-argument function that yields a DeviceParameter built from the held Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsTdlsSupported

internal class IsTdlsSupportedProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call builds a new IsTdlsSupported; nothing is cached.
     */
    override fun invoke(): DeviceParameter = IsTdlsSupported(application)
}
