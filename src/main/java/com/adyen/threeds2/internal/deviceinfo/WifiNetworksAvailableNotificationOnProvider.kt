/*
 * Acts as a callable provider that creates a WifiNetworksAvailableNotificationOn device parameter
 * from the held Application on demand.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.WifiNetworksAvailableNotificationOn

internal class WifiNetworksAvailableNotificationOnProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Each invocation builds a new parameter, and the provider keeps only the Application
     * reference.
     */
    override fun invoke(): DeviceParameter = WifiNetworksAvailableNotificationOn(application)
}
