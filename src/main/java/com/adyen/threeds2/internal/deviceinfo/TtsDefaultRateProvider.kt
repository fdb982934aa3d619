/*
 * Holds an Application and produces a TtsDefaultRate device parameter whenever the function is
 * invoked with no arguments.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultRate

/**
 * Provide a [DeviceParameter] for [TtsDefaultRate]
 */
internal class TtsDefaultRateProvider(private val application: Application) :
    Function0<DeviceParameter> {

    /**
     * Constructs a new TtsDefaultRate on each call from the stored Application; earlier results
     * are not reused.
     */
    override fun invoke(): DeviceParameter {
        return TtsDefaultRate(application)
    }
}
