package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.Manifest
import android.app.Application

/**
 * Reports the device id (IMEI or MEID).
 */
class DeviceId(application: Application) :
    TelephonyDeviceParameter(application, Manifest.permission.READ_PHONE_STATE, { it.deviceId })
