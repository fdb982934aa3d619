package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the developer options are on.
 */
class DevelopmentSettingsEnabled(application: Application) :
    SettingDeviceParameter(application, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, Settings.Global::getString)
