package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports whether text fields capitalise automatically.
 */
class TextAutoCaps(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(Settings.System.getString(application.contentResolver, Settings.System.TEXT_AUTO_CAPS).orEmpty())

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        fun mixChars(value: Char, previous: Char): Char = throw HiddenClasses.missingDecoder("mixChars")

        fun chainMarkedChar(value: Char, previous: Char): Char = throw HiddenClasses.missingDecoder("chainMarkedChar")
    }
}
