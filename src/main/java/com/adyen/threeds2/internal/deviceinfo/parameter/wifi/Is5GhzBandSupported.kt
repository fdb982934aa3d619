package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports whether the Wi-Fi chip supports the 5 GHz band.
 */
class Is5GhzBandSupported(application: Application) :
    WifiDeviceParameter(application, read = { it.is5GHzBandSupported })
