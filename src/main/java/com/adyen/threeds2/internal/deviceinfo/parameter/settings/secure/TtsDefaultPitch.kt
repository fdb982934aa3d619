package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the default text-to-speech pitch.
 */
class TtsDefaultPitch(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.TTS_DEFAULT_PITCH, Settings.Secure::getString)
