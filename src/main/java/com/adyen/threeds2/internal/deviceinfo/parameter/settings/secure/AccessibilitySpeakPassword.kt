package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether passwords are spoken by accessibility.
 */
class AccessibilitySpeakPassword(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.ACCESSIBILITY_SPEAK_PASSWORD, Settings.Secure::getString)
