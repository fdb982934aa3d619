package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the global HTTP proxy.
 */
class HttpProxy(application: Application) :
    SettingDeviceParameter(application, Settings.Global.HTTP_PROXY, Settings.Global::getString)
