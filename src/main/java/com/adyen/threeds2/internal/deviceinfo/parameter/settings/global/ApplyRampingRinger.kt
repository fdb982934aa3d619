package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the ringer ramps up its volume.
 */
class ApplyRampingRinger(application: Application) :
    SettingDeviceParameter(application, Settings.Global.APPLY_RAMPING_RINGER, Settings.Global::getString)
