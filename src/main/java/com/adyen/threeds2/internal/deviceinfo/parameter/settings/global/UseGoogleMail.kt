package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the device uses Google Mail.
 */
class UseGoogleMail(application: Application) :
    SettingDeviceParameter(application, Settings.Global.USE_GOOGLE_MAIL, Settings.Global::getString)
