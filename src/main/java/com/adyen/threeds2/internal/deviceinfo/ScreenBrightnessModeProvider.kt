/*
 * Function object holding an Application, where every invocation constructs a new
 * ScreenBrightnessMode device parameter and hands it back typed as Any.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ScreenBrightnessMode

internal class ScreenBrightnessModeProvider(private val application: Application) :
    () -> Any {

    override fun invoke(): Any =
        createParameter()

    /**
     * The held Application is passed through unchanged.
     */
    private fun createParameter(): DeviceParameter =
        ScreenBrightnessMode(application)
}
