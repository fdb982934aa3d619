/*
 * A single shared zero-argument function that returns a Device parameter and needs no Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Device

internal object SerialNameProvider : () -> DeviceParameter {
    /**
     * Each call returns a new Device.
     */
    override fun invoke(): DeviceParameter = Device()
}
