/*
 * Yields a TextShowPassword parameter on each call, built from the Application held since
 * construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextShowPassword

internal class TextShowPasswordProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * Returns a fresh instance on each call through buildParameter.
     */
    override fun invoke(): DeviceParameter =
        buildParameter()

    private fun buildParameter(): DeviceParameter =
        TextShowPassword(application)
}
