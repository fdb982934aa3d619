package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether typed password characters show.
 */
class TextShowPassword(application: Application) :
    SettingDeviceParameter(application, Settings.System.TEXT_SHOW_PASSWORD, Settings.System::getString)
