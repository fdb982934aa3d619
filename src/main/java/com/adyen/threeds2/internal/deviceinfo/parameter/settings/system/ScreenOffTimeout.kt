package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the screen-off timeout.
 */
class ScreenOffTimeout(application: Application) :
    SettingDeviceParameter(application, Settings.System.SCREEN_OFF_TIMEOUT, Settings.System::getString)
