package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether accessibility is on.
 */
class AccessibilityEnabled(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.ACCESSIBILITY_ENABLED, Settings.Secure::getString)
