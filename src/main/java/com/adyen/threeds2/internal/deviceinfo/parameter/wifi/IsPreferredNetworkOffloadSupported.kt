package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports whether preferred network offload is supported.
 */
class IsPreferredNetworkOffloadSupported(application: Application) :
    WifiDeviceParameter(application, read = { it.isPreferredNetworkOffloadSupported })
