/*
 * Acts as a no-argument factory that yields an HttpProxy parameter for the stored application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.HttpProxy

internal class HttpProxyProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * A new object is built on every call.
     */
    override fun invoke(): DeviceParameter = HttpProxy(application)
}
