package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports whether Wi-Fi Direct is supported.
 */
class IsP2pSupported(application: Application) : WifiDeviceParameter(application, read = { it.isP2pSupported })
