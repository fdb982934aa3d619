package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports whether the phone supports hearing aids.
 */
class IsHearingAidCompatibilitySupported(application: Application) :
    TelephonyDeviceParameter(application, read = { it.isHearingAidCompatibilitySupported })
