/*
 * Acts as a no-argument function that yields a DtmfToneTypeWhenDialing parameter and passes it the
 * Application given at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.DtmfToneTypeWhenDialing

internal class DtmfToneTypeWhenDialingProvider(private val application: Application) :
    () -> DeviceParameter {

    /**
     * Delegates to buildParameter, so each call returns a separately constructed instance.
     */
    override fun invoke(): DeviceParameter =
        buildParameter()

    private fun buildParameter(): DeviceParameter =
        DtmfToneTypeWhenDialing(application)
}
