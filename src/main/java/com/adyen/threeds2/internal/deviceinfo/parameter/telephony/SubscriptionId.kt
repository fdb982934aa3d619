package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application

/**
 * Reports the subscription id of the phone.
 */
class SubscriptionId(application: Application) : TelephonyDeviceParameter(application, read = { it.subscriptionId })
