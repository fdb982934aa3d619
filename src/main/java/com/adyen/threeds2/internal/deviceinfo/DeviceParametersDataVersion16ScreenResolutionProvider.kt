/*
 * Wraps ScreenResolution creation in a no-argument function type, so callers can request it
 * without supplying inputs. The Application comes from the constructor.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.ScreenResolution

internal class DeviceParametersDataVersion16ScreenResolutionProvider(
    private val application: Application
) : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        // Built again on every invoke; no earlier result is reused.
        return ScreenResolution(application)
    }
}
