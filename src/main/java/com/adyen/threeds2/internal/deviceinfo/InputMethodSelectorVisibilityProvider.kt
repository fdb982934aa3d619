/*
 * Lets callers get an InputMethodSelectorVisibility parameter lazily through a plain function type
 * bound to one application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.InputMethodSelectorVisibility

internal class InputMethodSelectorVisibilityProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Nothing is cached, so each call builds a new instance.
     */
    override fun invoke(): DeviceParameter = InputMethodSelectorVisibility(application)
}
