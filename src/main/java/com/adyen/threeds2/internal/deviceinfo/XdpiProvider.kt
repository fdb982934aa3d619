package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.Xdpi

/**
 * Used to provide a [DeviceParameter] for [Xdpi].
 *
 * @property application Used to retrieve the parameter value.
 */
internal class XdpiProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call returns a new Xdpi built from the application given at construction, and nothing
     * is cached.
     */
    override fun invoke(): DeviceParameter = Xdpi(application)
}
