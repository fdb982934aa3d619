package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.ApplyRampingRinger

/**
 * Used to provide a [DeviceParameter] for [ApplyRampingRinger].
 *
 * @property application Used to retrieve the parameter value.
 */
internal class RingerParameterProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call builds a new ApplyRampingRinger from the stored application, and no instance is
     * kept between calls.
     */
    override fun invoke(): DeviceParameter = ApplyRampingRinger(application)
}
