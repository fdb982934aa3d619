package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports whether activities are finished as soon as the user leaves them (a developer option).
 */
class AlwaysFinishActivities(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(Settings.Global.getString(application.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES).orEmpty())

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun decodeKeyWord(value: Int): Int = throw HiddenClasses.missingDecoder("decodeKeyWord")

        @JvmStatic
        fun unmask(value: Int): Int = throw HiddenClasses.missingDecoder("unmask")
    }
}
