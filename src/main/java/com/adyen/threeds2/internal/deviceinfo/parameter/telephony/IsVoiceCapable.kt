package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports whether the device can make voice calls.
 */
class IsVoiceCapable(application: Application) : TelephonyDeviceParameter(application, read = { it.isVoiceCapable })
