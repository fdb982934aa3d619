package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import android.text.format.Formatter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.WifiDeviceParameter

/**
 * Reports the IP address of the current Wi-Fi connection.
 */
class IpAddress(application: Application) :
    WifiDeviceParameter(application, read = { Formatter.formatIpAddress(it.connectionInfo.ipAddress) })
