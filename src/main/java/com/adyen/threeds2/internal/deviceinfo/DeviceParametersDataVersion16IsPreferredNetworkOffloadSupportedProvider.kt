/*
 * Acts as a no-argument function producing an IsPreferredNetworkOffloadSupported parameter from
 * the Application passed to the constructor.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsPreferredNetworkOffloadSupported

internal class DeviceParametersDataVersion16IsPreferredNetworkOffloadSupportedProvider(
    private val application: Application
) : () -> DeviceParameter {
    /**
     * Nothing is cached, so each call constructs a separate instance.
     */
    override fun invoke(
    ): DeviceParameter = IsPreferredNetworkOffloadSupported(application)
}
