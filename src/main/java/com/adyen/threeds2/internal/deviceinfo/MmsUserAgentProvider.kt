/*
 * Keeps the Application it is given and, when invoked, creates a new MmsUserAgent device parameter
 * from it.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.MmsUserAgent

internal class MmsUserAgentProvider(private val application: Application) : () -> Any {

    /**
     * Returns Any to match the function type it implements.
     */
    override fun invoke(): Any =
        createParameter()

    private fun createParameter(): DeviceParameter =
        MmsUserAgent(application)
}
