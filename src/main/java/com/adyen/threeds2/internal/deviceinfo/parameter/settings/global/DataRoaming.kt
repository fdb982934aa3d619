package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether data roaming is allowed.
 */
class DataRoaming(application: Application) :
    SettingDeviceParameter(application, Settings.Global.DATA_ROAMING, Settings.Global::getString)
