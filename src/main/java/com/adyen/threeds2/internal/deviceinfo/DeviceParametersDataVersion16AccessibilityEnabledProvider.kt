/*
 * Implements a no-argument function type that yields an AccessibilityEnabled parameter built from
 * the Application given at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AccessibilityEnabled

internal class DeviceParametersDataVersion16AccessibilityEnabledProvider(
    private val application: Application
) : () -> DeviceParameter {
    /**
     * Builds a new instance on every call; nothing is cached.
     */
    override fun invoke(
    ): DeviceParameter = AccessibilityEnabled(application)
}
