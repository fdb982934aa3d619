package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.SystemServiceDeviceParameter

/**
 * Reads one value from the [TelephonyManager].
 */
abstract class TelephonyDeviceParameter(
    application: Application,
    permission: String? = null,
    read: (TelephonyManager) -> Any?
) : SystemServiceDeviceParameter<TelephonyManager>(application, TelephonyManager::class.java, permission, read)
