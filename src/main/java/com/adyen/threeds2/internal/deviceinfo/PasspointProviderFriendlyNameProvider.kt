package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointProviderFriendlyName

/**
 * Provides the [PasspointProviderFriendlyName] device parameter.
 *
 * @property application Reference to the current [Application].
 */
internal class PasspointProviderFriendlyNameProvider(
    private val application: Application
) : () -> DeviceParameter {
    /**
     * Builds a new PasspointProviderFriendlyName on every call and keeps no result, so each
     * invocation hands over the same application.
     */
    override fun invoke(): DeviceParameter {
        return PasspointProviderFriendlyName(
            application = application
        )
    }
}
