package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.Manifest
import android.app.Application

/**
 * Reports the SIM's group identifier level 1.
 */
class GroupIdentifierLevelOne(application: Application) :
    TelephonyDeviceParameter(application, Manifest.permission.READ_PHONE_STATE, { it.groupIdLevel1 })
