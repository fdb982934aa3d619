package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AccessibilitySpeakPassword

/**
 * Used to provide a [DeviceParameter] for [AccessibilitySpeakPassword].
 *
 * @property application Used to retrieve the parameter value.
 */
internal class AccessibilitySpeakPasswordProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call builds a new AccessibilitySpeakPassword from the application, so callers never
     * share one instance.
     */
    override fun invoke(): DeviceParameter = AccessibilitySpeakPassword(application)
}
