/*
 * Defers building a MultiSimSupported parameter until invoked, passing along the Application
 * captured at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.MultiSimSupported

internal class MultiSimProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Evaluated afresh on every invoke, so the result is not cached.
     */
    override fun invoke(): DeviceParameter = MultiSimSupported(application)
}
