package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports what the end-call button does.
 */
class EndButtonBehaviour(application: Application) :
    SettingDeviceParameter(application, Settings.System.END_BUTTON_BEHAVIOR, Settings.System::getString)
