package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.Manifest
import android.app.Application

/**
 * Reports the phone number of line 1.
 */
class LineOneNumber(application: Application) :
    TelephonyDeviceParameter(application, Manifest.permission.READ_PHONE_NUMBERS, { it.line1Number })
