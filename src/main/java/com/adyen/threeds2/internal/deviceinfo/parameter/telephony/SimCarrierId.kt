package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the carrier id of the SIM.
 */
class SimCarrierId(application: Application) : TelephonyDeviceParameter(application, read = { it.simCarrierId })
