package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports the id of the current Wi-Fi network.
 */
class NetworkId(application: Application) : WifiDeviceParameter(application, read = { it.connectionInfo.networkId })
