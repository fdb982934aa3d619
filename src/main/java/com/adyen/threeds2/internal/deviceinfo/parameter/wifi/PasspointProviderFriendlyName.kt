package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports the Passpoint provider name of the current network.
 */
class PasspointProviderFriendlyName(application: Application) :
    WifiDeviceParameter(application, read = { it.connectionInfo.passpointProviderFriendlyName })
