package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the specific carrier id of the SIM.
 */
class SimSpecificCarrierId(application: Application) :
    TelephonyDeviceParameter(application, read = { it.simSpecificCarrierId })
