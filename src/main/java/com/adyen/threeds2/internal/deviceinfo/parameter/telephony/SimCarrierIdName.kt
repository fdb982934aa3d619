package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports the name of the SIM's carrier.
 */
class SimCarrierIdName(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue((application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCarrierIdName?.toString().orEmpty())

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun transform(value: Char, state: Any, next: Any): Long = throw HiddenClasses.missingDecoder("transform")
    }
}
