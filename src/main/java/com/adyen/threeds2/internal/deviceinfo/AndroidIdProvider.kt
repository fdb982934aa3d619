/*
 * Supplies an AndroidId device parameter on demand by acting as a no-argument function.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AndroidId

internal class AndroidIdProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Getter without a backing field, so every invoke builds a new AndroidId and nothing is
     * cached.
     */
    private val parameter: DeviceParameter
        get() = AndroidId(application)

    override fun invoke(): DeviceParameter = parameter
}
