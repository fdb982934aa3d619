package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether factory reset protection is active.
 */
class SecureFrpMode(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.SECURE_FRP_MODE, Settings.Secure::getString)
