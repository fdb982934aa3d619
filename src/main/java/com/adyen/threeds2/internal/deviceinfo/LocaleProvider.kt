/*
 * Defers building a Locale parameter until invoked, passing it the Application given at
 * construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Locale

internal class LocaleProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Locale here is the imported parameter type, not java.util.Locale.
     */
    override fun invoke(): DeviceParameter = Locale(application)
}
