/*
 * Acts as a callable factory that produces a SecureFrpMode device parameter from the stored
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SecureFrpMode

internal class SecureFrpModeProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * No instance is kept, so each call constructs a new SecureFrpMode.
     */
    override fun invoke(): DeviceParameter = SecureFrpMode(application)
}
