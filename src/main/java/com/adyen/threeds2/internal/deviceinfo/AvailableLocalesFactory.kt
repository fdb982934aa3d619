/*
 * Creates a new GetAvailableLocales parameter from the stored Application whenever invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.locale.GetAvailableLocales

/**
 * Through the function type, callers see only Any unless they cast.
 */
internal class AvailableLocalesFactory(private val application: Application) : () -> Any {

    override fun invoke(): DeviceParameter = GetAvailableLocales(application)

}
