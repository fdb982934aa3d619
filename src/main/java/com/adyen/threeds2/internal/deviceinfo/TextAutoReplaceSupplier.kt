/*
 * Wraps the TextAutoReplace parameter in a no-argument function that returns a DeviceParameter.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoReplace

internal class TextAutoReplaceSupplier(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each call creates a new instance and passes it the stored application.
     */
    override fun invoke(): DeviceParameter = TextAutoReplace(application)
}
