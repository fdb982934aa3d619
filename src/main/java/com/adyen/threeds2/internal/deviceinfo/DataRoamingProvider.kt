/*
 * Supplies a DataRoaming device parameter on demand as a no-argument function, so callers can run
 * it like a lambda.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DataRoaming

/**
 * Provide a [DeviceParameter] for [DataRoaming]
 */
internal class DataRoamingProvider(private val application: Application) :
    Function0<DeviceParameter> {
    /**
     * Each call constructs a new DataRoaming from the held Application; nothing is cached.
     */
    override fun invoke(): DeviceParameter {
        return DataRoaming(application)
    }
}
