package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether haptic feedback is on.
 */
class HapticFeedbackEnabled(application: Application) :
    SettingDeviceParameter(application, Settings.System.HAPTIC_FEEDBACK_ENABLED, Settings.System::getString)
