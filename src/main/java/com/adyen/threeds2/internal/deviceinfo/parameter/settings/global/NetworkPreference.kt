package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the preferred network type.
 */
class NetworkPreference(application: Application) :
    SettingDeviceParameter(application, Settings.Global.NETWORK_PREFERENCE, Settings.Global::getString)
