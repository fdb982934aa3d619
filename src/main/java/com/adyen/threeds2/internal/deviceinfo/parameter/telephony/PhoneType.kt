package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the radio type of the phone.
 */
class PhoneType(application: Application) : TelephonyDeviceParameter(application, read = { it.phoneType })
