/*
 * Creates a new WaitForDebugger parameter from the captured Application on each call, never
 * reusing a previous instance.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.WaitForDebugger

internal class WaitForDebuggerFactory(private val application: Application) : () -> Any {

    override fun invoke(): DeviceParameter = WaitForDebugger(application)

}
