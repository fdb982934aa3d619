package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the state of the SIM.
 */
class SimState(application: Application) : TelephonyDeviceParameter(application, read = { it.simState })
