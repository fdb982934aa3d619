/*
 * Acts as a no-argument factory that builds an IsHearingAidCompatibilitySupported device parameter
 * from the held Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsHearingAidCompatibilitySupported

internal class IsHearingAidCompatibilitySupportedProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * The parameter is only constructed when invoked, and each call returns a separate object.
     */
    override fun invoke(): DeviceParameter = IsHearingAidCompatibilitySupported(application)
}
