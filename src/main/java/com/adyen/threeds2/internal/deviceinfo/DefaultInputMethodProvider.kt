package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.DefaultInputMethod

/**
 * Provides the [DefaultInputMethod] device parameter.
 *
 * @property application Reference to the current [Application].
 */
internal class DefaultInputMethodProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Returns a new DefaultInputMethod each time, built from the application given at
     * construction; this provider caches nothing between calls.
     */
    override fun invoke(): DeviceParameter {
        return DefaultInputMethod(
            application = application
        )
    }
}
