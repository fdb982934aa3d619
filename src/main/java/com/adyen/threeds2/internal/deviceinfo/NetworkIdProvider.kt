/*
 * Supplies a NetworkId device parameter on demand by acting as a no-argument function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.NetworkId

internal class NetworkIdProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * No backing field, so each call builds a new NetworkId.
     */
    private val parameter: DeviceParameter
        get() = NetworkId(application)

    override fun invoke(): DeviceParameter = parameter
}
