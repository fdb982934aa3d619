package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether first-use hints are skipped.
 */
class SkipFirstUseHints(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.SKIP_FIRST_USE_HINTS, Settings.Secure::getString)
