/*
 * Stateless singleton usable as a no-argument function. invoke forwards to osName, which needs no
 * Application and creates an OsName on every call.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName

internal object DeviceParametersDataVersion16OsNameProvider : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return osName()
    }

    private fun osName(): DeviceParameter {
        return OsName()
    }
}
