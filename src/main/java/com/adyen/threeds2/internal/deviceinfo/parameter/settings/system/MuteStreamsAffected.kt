package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the streams that muting affects.
 */
class MuteStreamsAffected(application: Application) :
    SettingDeviceParameter(application, Settings.System.MUTE_STREAMS_AFFECTED, Settings.System::getString)
