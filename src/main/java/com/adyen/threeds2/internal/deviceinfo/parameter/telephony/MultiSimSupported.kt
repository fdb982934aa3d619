package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.Manifest
import android.app.Application

/**
 * Reports whether the phone supports several SIMs.
 */
class MultiSimSupported(application: Application) :
    TelephonyDeviceParameter(application, Manifest.permission.READ_PHONE_STATE, { it.isMultiSimSupported })
