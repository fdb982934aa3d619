/*
 * Defers building a HasIccCard parameter until invoked, passing it the Application stored at
 * construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.HasIccCard

internal class HasIccCardProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each call runs HasIccCard again, so nothing is cached.
     */
    override fun invoke(): DeviceParameter = HasIccCard(application)
}
