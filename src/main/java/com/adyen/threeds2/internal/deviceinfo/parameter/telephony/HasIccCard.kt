package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports whether a SIM card is present.
 */
class HasIccCard(application: Application) : TelephonyDeviceParameter(application, read = { it.hasIccCard() })
