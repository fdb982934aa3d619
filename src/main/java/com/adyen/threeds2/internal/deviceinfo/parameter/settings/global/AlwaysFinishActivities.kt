package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports whether activities are finished as soon as the user leaves them (a developer option).
 */
class AlwaysFinishActivities(application: Application) :
    SettingDeviceParameter(application, Settings.Global.ALWAYS_FINISH_ACTIVITIES, Settings.Global::getString) {

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun decodeKeyWord(value: Int): Int = throw HiddenClasses.missingDecoder("decodeKeyWord")

        @JvmStatic
        fun unmask(value: Int): Int = throw HiddenClasses.missingDecoder("unmask")
    }
}
