package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.net.wifi.WifiManager
import com.adyen.threeds2.internal.deviceinfo.parameter.SystemServiceDeviceParameter

/**
 * Reads one value from the [WifiManager].
 */
abstract class WifiDeviceParameter(
    application: Application,
    permission: String? = null,
    read: (WifiManager) -> Any?
) : SystemServiceDeviceParameter<WifiManager>(application, WifiManager::class.java, permission, read)
