package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the origins allowed to use geolocation.
 */
class AllowedGeolocationOrigins(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.ALLOWED_GEOLOCATION_ORIGINS, Settings.Secure::getString)
