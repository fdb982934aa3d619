/*
 * Exposes SoundEffectsEnabled creation as a no-argument function, so the parameter is built only
 * when called.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.SoundEffectsEnabled

internal class SoundEffectsEnabledProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * No result is reused between calls.
     */
    override fun invoke(): DeviceParameter = SoundEffectsEnabled(application)
}
