/*
 * Acts as a zero-argument function that yields an AccelerometerRotation parameter built from the
 * held Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.AccelerometerRotation

internal class ShowBackdropProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call constructs a new instance; none is reused.
     */
    override fun invoke(): DeviceParameter = AccelerometerRotation(application)
}
