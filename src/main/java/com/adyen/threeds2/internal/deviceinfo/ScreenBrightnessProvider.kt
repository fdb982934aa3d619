/*
 * Invoking this object like a function yields a ScreenBrightness device parameter made from the
 * stored application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ScreenBrightness

internal class ScreenBrightnessProvider(private val application: Application) : () -> DeviceParameter {

    private val parameter: DeviceParameter
        get() = ScreenBrightness(application)

    /**
     * Each call returns a newly constructed object.
     */
    override fun invoke(): DeviceParameter {
        return parameter
    }
}
