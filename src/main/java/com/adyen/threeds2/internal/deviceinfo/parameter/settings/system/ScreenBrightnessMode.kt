package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the brightness is automatic.
 */
class ScreenBrightnessMode(application: Application) :
    SettingDeviceParameter(application, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System::getString)
