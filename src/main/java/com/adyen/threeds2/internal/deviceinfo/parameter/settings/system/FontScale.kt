package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the font scale.
 */
class FontScale(application: Application) :
    SettingDeviceParameter(application, Settings.System.FONT_SCALE, Settings.System::getString)
