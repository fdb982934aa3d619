package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the location mode.
 */
class LocationMode(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.LOCATION_MODE, Settings.Secure::getString)
