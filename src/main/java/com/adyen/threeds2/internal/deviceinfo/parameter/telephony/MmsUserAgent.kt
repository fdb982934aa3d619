package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the MMS user agent.
 */
class MmsUserAgent(application: Application) : TelephonyDeviceParameter(application, read = { it.mmsUserAgent })
