package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.app.Application
import android.bluetooth.BluetoothManager
import com.adyen.threeds2.internal.deviceinfo.parameter.SystemServiceDeviceParameter

/**
 * Reports whether Bluetooth is on.
 */
class IsEnabled(application: Application) : SystemServiceDeviceParameter<BluetoothManager>(
    application, BluetoothManager::class.java, null, { it.adapter.isEnabled }
)
