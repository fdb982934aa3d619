package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * The installed applications: its provider hands it no application, so no package manager can be
 * asked, and the parameter is unsupported.
 */
class GetInstalledApplications : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
}
