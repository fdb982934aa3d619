/*
 * Holds the Application and, when invoked as a function, yields a FontScale device parameter built
 * from it.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.FontScale

/**
 * Provides the [FontScale] device parameter.
 */
internal class FontScaleProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Each call builds a new FontScale instance; nothing is cached between calls.
     */
    override fun invoke(): DeviceParameter =
        FontScale(application = application)
}
