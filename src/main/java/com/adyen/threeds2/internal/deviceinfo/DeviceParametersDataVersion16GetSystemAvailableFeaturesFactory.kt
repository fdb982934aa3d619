/*
 * Wraps the application in a () -> DeviceParameter so the GetSystemAvailableFeatures parameter is
 * built only when the function is invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetSystemAvailableFeatures

/**
 * Creates a [GetSystemAvailableFeatures] device parameter.
 */
internal class DeviceParametersDataVersion16GetSystemAvailableFeaturesFactory(private val application: Application) : () -> DeviceParameter {

    /**
     * Each invocation constructs a separate GetSystemAvailableFeatures from the same application;
     * no result is stored.
     */
    override fun invoke() = GetSystemAvailableFeatures(application)

}
