/*
 * Keeps the Application and, when invoked as a function, returns a VibrateOn device parameter
 * built from it.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn

/**
 * Provides the [VibrateOn] device parameter.
 */
internal class VibrateOnProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Builds a new VibrateOn on every call; the provider holds no state besides the Application.
     */
    override fun invoke(): DeviceParameter =
        VibrateOn(application = application)
}
