package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the display's scaling factor of fonts as a float device parameter.
 */
class ScaledDensity(application: Application) : DisplayMetricsDeviceParameter(application) {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.FloatValue(displayMetrics.scaledDensity)
}
