package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the device's Android id.
 */
class AndroidId(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.ANDROID_ID, Settings.Secure::getString)
