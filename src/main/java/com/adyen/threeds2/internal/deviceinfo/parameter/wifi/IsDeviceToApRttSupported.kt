package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports whether round-trip time to access points is supported.
 */
class IsDeviceToApRttSupported(application: Application) :
    WifiDeviceParameter(application, read = { it.isDeviceToApRttSupported })
