package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the screen stays on while charging.
 */
class StayOnWhilePluggedIn(application: Application) :
    SettingDeviceParameter(application, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, Settings.Global::getString)
