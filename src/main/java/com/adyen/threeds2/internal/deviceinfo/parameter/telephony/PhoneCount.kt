package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the number of phone slots.
 */
class PhoneCount(application: Application) : TelephonyDeviceParameter(application, read = { it.phoneCount })
