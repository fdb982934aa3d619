package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports the input methods that the user has enabled.
 */
class EnabledInputMethods(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(Settings.Secure.getString(application.contentResolver, Settings.Secure.ENABLED_INPUT_METHODS).orEmpty())

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun advance(state: Any, next: Any): Unit = throw HiddenClasses.missingDecoder("advance")

        @JvmStatic
        fun advanceByPair(state: Any, next: Any): Unit = throw HiddenClasses.missingDecoder("advanceByPair")

        @JvmStatic
        fun advancePair(state: Any, next: Any): Unit = throw HiddenClasses.missingDecoder("advancePair")
    }
}
