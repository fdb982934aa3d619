package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.Manifest
import android.app.Application

/**
 * Reports the voice mail number.
 */
class VoiceMailNumber(application: Application) :
    TelephonyDeviceParameter(application, Manifest.permission.READ_PHONE_STATE, { it.voiceMailNumber })
