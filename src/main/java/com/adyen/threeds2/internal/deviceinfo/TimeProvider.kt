/*
 * Singleton function object that builds a new Time parameter on each call, without needing an
 * application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Time

internal object TimeProvider : () -> DeviceParameter {

    private val parameter: DeviceParameter
        get() = Time()

    override fun invoke(): DeviceParameter = parameter
}
