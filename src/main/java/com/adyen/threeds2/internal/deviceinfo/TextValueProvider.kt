/*
 * Acts as a zero-argument function that yields a UserRotation parameter built from the held
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.UserRotation

internal class TextValueProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call constructs a new instance.
     */
    override fun invoke(): DeviceParameter = UserRotation(application)
}
