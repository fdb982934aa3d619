/*
 * Binds the application to a parameterless function so the DevelopmentSettingsEnabled parameter is
 * created only when a caller invokes it as a () -> DeviceParameter.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DevelopmentSettingsEnabled

/**
 * Creates a [DevelopmentSettingsEnabled] device parameter.
 */
internal class DeviceParametersDataVersion16DevelopmentSettingsEnabledFactory(private val application: Application) : () -> DeviceParameter {

    /**
     * Every invocation returns a new DevelopmentSettingsEnabled; no instance is kept or reused.
     */
    override fun invoke() = DevelopmentSettingsEnabled(application)

}
