package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the country of the current network.
 */
class NetworkCountryIso(application: Application) :
    TelephonyDeviceParameter(application, read = { it.networkCountryIso })
