/*
 * Produces a TtsDefaultSynth device parameter each time it is invoked, using the Application
 * captured at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultSynth

/**
 * Provide a [DeviceParameter] for [TtsDefaultSynth]
 */
internal class TtsDefaultSynthProvider(private val application: Application) :
    Function0<DeviceParameter> {

    /**
     * A new TtsDefaultSynth is created per call; nothing is cached between invocations.
     */
    override fun invoke(): DeviceParameter {
        return TtsDefaultSynth(application)
    }
}
