/*
 * A singleton factory that needs no application: invoking it returns a SysPropSettingVersion
 * parameter, constructed anew on each call by the getter, which has no backing field.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SysPropSettingVersion

internal object SysPropSettingProvider : () -> DeviceParameter {

    private val parameter: DeviceParameter
        get() = SysPropSettingVersion()

    override fun invoke(): DeviceParameter {
        return parameter
    }
}
