/*
 * Defers building a TtsEnabledPlugins parameter until this function object is called with no
 * arguments.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsEnabledPlugins

internal class TtsEnabledPluginsProvider(private val application: Application) : () -> DeviceParameter {
    /**
     * The same application goes into every new instance.
     */
    override fun invoke(): DeviceParameter = TtsEnabledPlugins(application)
}
