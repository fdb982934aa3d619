package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports whether the device can send SMS.
 */
class IsSmsCapable(application: Application) : TelephonyDeviceParameter(application, read = { it.isSmsCapable })
