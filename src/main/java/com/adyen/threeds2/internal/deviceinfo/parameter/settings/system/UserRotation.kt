package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the rotation that the user set.
 */
class UserRotation(application: Application) :
    SettingDeviceParameter(application, Settings.System.USER_ROTATION, Settings.System::getString)
