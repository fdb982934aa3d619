package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports whether the Wi-Fi chip supports the 6 GHz band.
 */
class Is6GhzBandSupported(application: Application) : WifiDeviceParameter(application, read = { it.is6GHzBandSupported }) {

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun mapChar(value: Char): Char = throw HiddenClasses.missingDecoder("mapChar")
    }
}
