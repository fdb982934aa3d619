/*
 * Builds a new AppId device parameter from the held Application on every call.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.AppId

internal class AppIdFactory(private val application: Application) : () -> Any {

    /**
     * The override narrows the declared Any return to DeviceParameter.
     */
    override fun invoke(): DeviceParameter = AppId(application)

}
