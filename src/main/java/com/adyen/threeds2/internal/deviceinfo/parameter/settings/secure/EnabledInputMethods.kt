package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports the input methods that the user has enabled.
 */
class EnabledInputMethods(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.ENABLED_INPUT_METHODS, Settings.Secure::getString) {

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
