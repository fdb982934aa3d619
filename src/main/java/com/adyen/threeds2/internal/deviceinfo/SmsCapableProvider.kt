package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsSmsCapable

/**
 * Used to provide a [DeviceParameter] for [IsSmsCapable].
 *
 * @property application Used to retrieve the parameter value.
 */
internal class SmsCapableProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each call yields a separate IsSmsCapable built from the same application, and no instance is
     * reused.
     */
    override fun invoke(): DeviceParameter = IsSmsCapable(application)
}
