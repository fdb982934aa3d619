/*
 * Keeps the Application and acts as a no-argument function that returns a PhoneType device
 * parameter built from it.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.PhoneType

/**
 * Provides the [PhoneType] device parameter.
 */
internal class PhoneTypeProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Returns a fresh PhoneType on every call rather than reusing one.
     */
    override fun invoke(): DeviceParameter =
        PhoneType(application = application)
}
