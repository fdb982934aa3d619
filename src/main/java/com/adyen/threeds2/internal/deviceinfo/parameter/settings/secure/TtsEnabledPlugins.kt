package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the enabled text-to-speech plug-ins.
 */
class TtsEnabledPlugins(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.TTS_ENABLED_PLUGINS, Settings.Secure::getString)
