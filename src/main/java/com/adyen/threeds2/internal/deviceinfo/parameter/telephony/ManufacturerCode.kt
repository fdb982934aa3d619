package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the manufacturer code of the phone.
 */
class ManufacturerCode(application: Application) : TelephonyDeviceParameter(application, read = { it.manufacturerCode })
