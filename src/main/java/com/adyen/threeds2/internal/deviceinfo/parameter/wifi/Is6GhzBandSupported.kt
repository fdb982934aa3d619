package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports whether the Wi-Fi chip supports the 6 GHz band.
 */
class Is6GhzBandSupported(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue((application.getSystemService(Context.WIFI_SERVICE) as WifiManager).is6GHzBandSupported.toString())

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun mapChar(value: Char): Char = throw HiddenClasses.missingDecoder("mapChar")
    }
}
