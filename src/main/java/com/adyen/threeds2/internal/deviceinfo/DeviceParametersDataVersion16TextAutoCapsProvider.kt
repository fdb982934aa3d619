/*
 * Supplies a TextAutoCaps parameter as a no-argument function. invoke forwards to parameter, which
 * builds it from the Application given at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps

internal class DeviceParametersDataVersion16TextAutoCapsProvider(
    private val application: Application
) : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        // Nothing is cached; each invoke makes another.
        return TextAutoCaps(application)
    }
}
