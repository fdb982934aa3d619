package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports whether Wi-Fi TDLS is supported.
 */
class IsTdlsSupported(application: Application) : WifiDeviceParameter(application, read = { it.isTdlsSupported })
