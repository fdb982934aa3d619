/*
 * Wraps the application in a zero-argument function that yields a ModeRingerStreamsAffected device
 * parameter when invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ModeRingerStreamsAffected

internal class ModeRingerStreamsAffectedProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * This getter has no backing field, so every invoke constructs a new instance.
     */
    private val parameter: DeviceParameter
        get() = ModeRingerStreamsAffected(application)

    override fun invoke(): DeviceParameter {
        return parameter
    }

}
