/*
 * Singleton function object for the Supported32BitAbis parameter. invoke forwards to
 * supported32BitAbis, which takes no Application and creates one on every call.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis

internal object DeviceParametersDataVersion16Supported32BitAbisProvider : () -> DeviceParameter {
    override fun invoke(): DeviceParameter {
        return supported32BitAbis()
    }

    private fun supported32BitAbis(): DeviceParameter {
        return Supported32BitAbis()
    }
}
