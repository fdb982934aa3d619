package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the default text-to-speech rate.
 */
class TtsDefaultRate(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.TTS_DEFAULT_RATE, Settings.Secure::getString)
