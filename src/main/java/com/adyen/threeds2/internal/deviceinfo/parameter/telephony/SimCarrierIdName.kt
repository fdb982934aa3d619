package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports the name of the SIM's carrier.
 */
class SimCarrierIdName(application: Application) : TelephonyDeviceParameter(application, read = { it.simCarrierIdName }) {

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun transform(value: Char, state: Any, next: Any): Long = throw HiddenClasses.missingDecoder("transform")
    }
}
