/*
 * Acts as a no-argument factory that builds an Is5GhzBandSupported device parameter from the
 * stored Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is5GhzBandSupported

internal class Is5GhzBandSupportedProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Each call builds a new instance, and nothing is cached between calls.
     */
    override fun invoke(): DeviceParameter = Is5GhzBandSupported(application)
}
