package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the default input method.
 */
class DefaultInputMethod(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.DEFAULT_INPUT_METHOD, Settings.Secure::getString)
