/*
 * Produces a MuteStreamsAffected parameter for the held application whenever this function object
 * is invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.MuteStreamsAffected

internal class MuteStreamsAffectedProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * Each invocation yields a separate instance.
     */
    override fun invoke(): DeviceParameter = MuteStreamsAffected(application)
}
