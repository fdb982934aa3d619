package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether sound effects are on.
 */
class SoundEffectsEnabled(application: Application) :
    SettingDeviceParameter(application, Settings.System.SOUND_EFFECTS_ENABLED, Settings.System::getString)
