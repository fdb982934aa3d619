/*
 * Acts as a function-typed provider that creates a StayOnWhilePluggedIn device parameter from the
 * given Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.StayOnWhilePluggedIn

internal class StayOnWhilePluggedInProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Construction is deferred until invoke, and every call yields a fresh object.
     */
    override fun invoke(): DeviceParameter = StayOnWhilePluggedIn(application)
}
