package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports whether text fields capitalise automatically.
 */
class TextAutoCaps(application: Application) :
    SettingDeviceParameter(application, Settings.System.TEXT_AUTO_CAPS, Settings.System::getString) {

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        fun mixChars(value: Char, previous: Char): Char = throw HiddenClasses.missingDecoder("mixChars")

        fun chainMarkedChar(value: Char, previous: Char): Char = throw HiddenClasses.missingDecoder("chainMarkedChar")
    }
}
