package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether text is corrected automatically.
 */
class TextAutoReplace(application: Application) :
    SettingDeviceParameter(application, Settings.System.TEXT_AUTO_REPLACE, Settings.System::getString)
