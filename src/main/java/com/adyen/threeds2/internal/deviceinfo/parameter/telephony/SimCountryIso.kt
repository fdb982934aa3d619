package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the country of the SIM's provider.
 */
class SimCountryIso(application: Application) : TelephonyDeviceParameter(application, read = { it.simCountryIso })
