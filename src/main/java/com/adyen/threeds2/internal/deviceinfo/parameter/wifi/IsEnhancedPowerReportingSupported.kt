package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports whether Wi-Fi enhanced power reporting is supported.
 */
class IsEnhancedPowerReportingSupported(application: Application) :
    WifiDeviceParameter(application, read = { it.isEnhancedPowerReportingSupported })
