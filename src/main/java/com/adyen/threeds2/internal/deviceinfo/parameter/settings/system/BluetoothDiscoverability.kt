package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the Bluetooth discoverability.
 */
class BluetoothDiscoverability(application: Application) :
    SettingDeviceParameter(application, Settings.System.BLUETOOTH_DISCOVERABILITY, Settings.System::getString)
