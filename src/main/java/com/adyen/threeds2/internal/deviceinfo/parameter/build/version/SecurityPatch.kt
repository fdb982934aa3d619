package com.adyen.threeds2.internal.deviceinfo.parameter.build.version

import android.os.Build
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the security patch level from [Build.VERSION].
 */
class SecurityPatch : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(Build.VERSION.SECURITY_PATCH.orEmpty())
}
