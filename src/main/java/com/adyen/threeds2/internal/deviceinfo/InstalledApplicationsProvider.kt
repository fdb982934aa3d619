/*
 * Supplies a GetInstalledApplications device parameter from a singleton function object, which
 * needs no Application or other state.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstalledApplications

/**
 * Provide a [DeviceParameter] for [GetInstalledApplications]
 */
internal object InstalledApplicationsProvider : Function0<DeviceParameter> {

    /**
     * Each call constructs a new GetInstalledApplications; the singleton itself holds no state.
     */
    override fun invoke(): DeviceParameter {
        return GetInstalledApplications()
    }
}
