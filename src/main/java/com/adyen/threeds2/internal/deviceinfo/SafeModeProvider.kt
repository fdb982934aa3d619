/*
 * Invoking this function object builds a new IsSafeMode device parameter from the stored
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.IsSafeMode

internal class SafeModeProvider(private val application: Application) : () -> Any {

    override fun invoke(): Any = createParameter()

    /**
     * Each call builds a new object, so repeated invocations return distinct objects.
     */
    private fun createParameter(): DeviceParameter = IsSafeMode(application)
}
