package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the device has been set up.
 */
class DeviceProvisioned(application: Application) :
    SettingDeviceParameter(application, Settings.Global.DEVICE_PROVISIONED, Settings.Global::getString)
