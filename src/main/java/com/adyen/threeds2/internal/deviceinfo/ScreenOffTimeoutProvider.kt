/*
 * Supplies a ScreenOffTimeout device parameter on demand by acting as a no-argument function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ScreenOffTimeout

internal class ScreenOffTimeoutProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Recomputed on every access, so invoke never returns a cached instance.
     */
    private val parameter: DeviceParameter
        get() = ScreenOffTimeout(application)

    override fun invoke(): DeviceParameter = parameter
}
