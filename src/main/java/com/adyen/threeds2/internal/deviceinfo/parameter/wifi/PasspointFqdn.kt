package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application

/**
 * Reports the Passpoint domain name of the current network.
 */
class PasspointFqdn(application: Application) :
    WifiDeviceParameter(application, read = { it.connectionInfo.passpointFqdn })
