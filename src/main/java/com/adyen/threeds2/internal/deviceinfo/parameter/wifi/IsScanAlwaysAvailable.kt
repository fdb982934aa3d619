package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports whether Wi-Fi scans run while Wi-Fi is off.
 */
class IsScanAlwaysAvailable(application: Application) :
    WifiDeviceParameter(application, read = { it.isScanAlwaysAvailable })
