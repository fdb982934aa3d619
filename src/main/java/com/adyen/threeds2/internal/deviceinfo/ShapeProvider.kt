/*
 * Acts as a zero-argument function that yields an IsScanAlwaysAvailable parameter built from the
 * held Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsScanAlwaysAvailable

internal class ShapeProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call creates a new instance rather than reusing one.
     */
    override fun invoke(): DeviceParameter = IsScanAlwaysAvailable(application)
}
