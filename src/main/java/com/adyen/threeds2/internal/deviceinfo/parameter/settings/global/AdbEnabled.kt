package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether adb debugging is on.
 */
class AdbEnabled(application: Application) :
    SettingDeviceParameter(application, Settings.Global.ADB_ENABLED, Settings.Global::getString)
