/*
 * Acts as a callable factory: invoking it returns a NotificationSound parameter built from the
 * application held since construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.NotificationSound

internal class NotificationSoundProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Rebuilt on each read, with nothing cached.
     */
    private val parameter: DeviceParameter
        get() = NotificationSound(application)

    override fun invoke(): DeviceParameter {
        return parameter
    }

}
