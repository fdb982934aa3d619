package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import com.adyen.threeds2.internal.deviceinfo.parameter.SystemServiceDeviceParameter

/**
 * Reports the hardware address of the Bluetooth adapter.
 */
class Address(application: Application) : SystemServiceDeviceParameter<BluetoothManager>(
    application, BluetoothManager::class.java, Manifest.permission.BLUETOOTH_CONNECT, { it.adapter.address }
)
