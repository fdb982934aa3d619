package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the time zone is taken from the network.
 */
class AutoTimeZone(application: Application) :
    SettingDeviceParameter(application, Settings.Global.AUTO_TIME_ZONE, Settings.Global::getString)
