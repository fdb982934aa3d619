package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the name of the current network operator.
 */
class NetworkOperatorName(application: Application) :
    TelephonyDeviceParameter(application, read = { it.networkOperatorName })
