package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the notification sound.
 */
class NotificationSound(application: Application) :
    SettingDeviceParameter(application, Settings.System.NOTIFICATION_SOUND, Settings.System::getString)
