/*
 * Wraps creation of an IsP2pSupported parameter in a function object so it can be produced on
 * demand.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsP2pSupported

internal class IsP2pSupportedProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Returns a new instance per call.
     */
    override fun invoke(): DeviceParameter = IsP2pSupported(application)
}
