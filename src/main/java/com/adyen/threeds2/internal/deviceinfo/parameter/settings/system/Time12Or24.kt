package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the clock shows 12 or 24 hours.
 */
class Time12Or24(application: Application) :
    SettingDeviceParameter(application, Settings.System.TIME_12_24, Settings.System::getString)
