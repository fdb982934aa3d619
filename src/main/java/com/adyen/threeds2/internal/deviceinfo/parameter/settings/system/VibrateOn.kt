package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports when the device vibrates.
 */
class VibrateOn(application: Application) :
    SettingDeviceParameter(application, Settings.System.VIBRATE_ON, Settings.System::getString) {

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun advance(state: Any, next: Any): Unit = throw HiddenClasses.missingDecoder("advance")
    }
}
