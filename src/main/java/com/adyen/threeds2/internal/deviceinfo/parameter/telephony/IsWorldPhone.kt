package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports whether the phone works on GSM and CDMA networks.
 */
class IsWorldPhone(application: Application) : TelephonyDeviceParameter(application, read = { it.isWorldPhone })
