package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the enabled accessibility services.
 */
class EnabledAccessibilityServices(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, Settings.Secure::getString)
