/*
 * Acts as a no-argument function that yields an AutoTimeZone parameter built from the Application
 * held by this provider.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AutoTimeZone

internal class AutoTimeZoneProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * Each call constructs a new instance, and nothing is cached between calls.
     */
    override fun invoke(): DeviceParameter =
        createParameter()

    private fun createParameter(): DeviceParameter =
        AutoTimeZone(application)
}
