package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the streams that the ringer mode affects.
 */
class ModeRingerStreamsAffected(application: Application) :
    SettingDeviceParameter(application, Settings.System.MODE_RINGER_STREAMS_AFFECTED, Settings.System::getString)
