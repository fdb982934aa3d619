package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import android.content.Context
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.util.UUID

/**
 * Reports the id of this installation of the app, drawn once and kept in its preferences.
 */
class AppId(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() {
            val preferences = application.getSharedPreferences(AppId::class.java.name, Context.MODE_PRIVATE)
            val appId = preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY, it).apply()
            }
            return DeviceParameterResult.Success.StringValue(appId)
        }

    private companion object {
        const val KEY = "appId"
    }
}
