package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether USB mass storage is on.
 */
class UsbMassStorageEnabled(application: Application) :
    SettingDeviceParameter(application, Settings.Global.USB_MASS_STORAGE_ENABLED, Settings.Global::getString)
