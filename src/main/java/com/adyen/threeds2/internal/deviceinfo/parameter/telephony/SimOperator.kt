package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the MCC and MNC of the SIM's provider.
 */
class SimOperator(application: Application) : TelephonyDeviceParameter(application, read = { it.simOperator })
