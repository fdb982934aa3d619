package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the display's logical density as a float device parameter.
 */
class Density(application: Application) : DisplayMetricsDeviceParameter(application) {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.FloatValue(displayMetrics.density)
}
