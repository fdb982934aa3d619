package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports whether the phone is roaming.
 */
class IsNetworkRoaming(application: Application) : TelephonyDeviceParameter(application, read = { it.isNetworkRoaming })
