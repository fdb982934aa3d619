/*
 * Singleton function object that supplies a hardware DeviceParameter without needing an
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Hardware

internal object HardwareParameterProvider : () -> DeviceParameter {

    /**
     * Runs Hardware() on every call and caches nothing.
     */
    override fun invoke(): DeviceParameter = Hardware()
}
