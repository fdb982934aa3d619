package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports the screen's width and height in pixels, as "widthxheight".
 */
class ScreenResolution(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = application.resources.displayMetrics.let {
            DeviceParameterResult.Success.StringValue("${it.widthPixels}x${it.heightPixels}")
        }
}
