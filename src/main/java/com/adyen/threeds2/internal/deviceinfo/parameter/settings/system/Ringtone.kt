package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the ringtone.
 */
class Ringtone(application: Application) :
    SettingDeviceParameter(application, Settings.System.RINGTONE, Settings.System::getString)
