package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the screen brightness.
 */
class ScreenBrightness(application: Application) :
    SettingDeviceParameter(application, Settings.System.SCREEN_BRIGHTNESS, Settings.System::getString)
