package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AllowedGeolocationOrigins

/**
 * Class used to provide the implementation of the [AllowedGeolocationOrigins] parameter
 * collector.
 */
internal class GeolocationOriginsProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Returns a new AllowedGeolocationOrigins per call rather than a shared one, always using the
     * constructor's Application.
     */
    override fun invoke(): DeviceParameter {
        return AllowedGeolocationOrigins(application)
    }
}
