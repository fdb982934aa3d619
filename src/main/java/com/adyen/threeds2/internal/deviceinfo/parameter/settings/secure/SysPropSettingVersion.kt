package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * Reports Settings.Secure.SYS_PROP_SETTING_VERSION; a platform that dropped it throws, so the
 * parameter fails as unsupported.
 */
class SysPropSettingVersion : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(
            Settings.Secure::class.java.getField("SYS_PROP_SETTING_VERSION").get(null) as String
        )
}
