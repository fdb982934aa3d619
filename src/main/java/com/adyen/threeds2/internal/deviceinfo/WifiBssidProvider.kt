/*
 * Defers building a Wi-Fi Bssid parameter until invoked, passing along the Application kept from
 * construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Bssid

internal class WifiBssidProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each invoke runs Bssid again, so no value is cached.
     */
    override fun invoke(): DeviceParameter = Bssid(application)
}
