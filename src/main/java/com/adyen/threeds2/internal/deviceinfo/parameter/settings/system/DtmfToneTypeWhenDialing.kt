package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the length of dialing tones.
 */
class DtmfToneTypeWhenDialing(application: Application) :
    SettingDeviceParameter(application, Settings.System.DTMF_TONE_TYPE_WHEN_DIALING, Settings.System::getString)
