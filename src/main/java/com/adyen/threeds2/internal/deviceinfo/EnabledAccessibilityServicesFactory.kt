/*
 * Each invocation constructs a fresh EnabledAccessibilityServices parameter bound to the
 * Application passed into the constructor.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledAccessibilityServices

internal class EnabledAccessibilityServicesFactory(private val application: Application) : () -> Any {

    /**
     * DeviceParameter here is narrower than the Any the function type declares.
     */
    override fun invoke(): DeviceParameter = EnabledAccessibilityServices(application)

}
