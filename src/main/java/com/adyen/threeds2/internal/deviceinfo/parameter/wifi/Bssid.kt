package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.Manifest
import android.app.Application

/**
 * Reports the BSSID of the current Wi-Fi access point.
 */
class Bssid(application: Application) :
    WifiDeviceParameter(application, Manifest.permission.ACCESS_FINE_LOCATION, { it.connectionInfo.bssid })
