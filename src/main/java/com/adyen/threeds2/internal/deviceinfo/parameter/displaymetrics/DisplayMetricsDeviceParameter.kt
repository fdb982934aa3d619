package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import android.util.DisplayMetrics
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

/**
 * A parameter read from the display metrics of the app's resources.
 */
abstract class DisplayMetricsDeviceParameter(private val application: Application) : DeviceParameter() {

    protected val displayMetrics: DisplayMetrics
        get() = application.resources.displayMetrics
}
