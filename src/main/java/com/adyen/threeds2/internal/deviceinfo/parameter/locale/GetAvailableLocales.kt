package com.adyen.threeds2.internal.deviceinfo.parameter.locale

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.util.Locale

/**
 * Reports the locales that the device offers.
 */
class GetAvailableLocales(@Suppress("UNUSED_PARAMETER") application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringsListValue(Locale.getAvailableLocales().map { it.toString() })
}
