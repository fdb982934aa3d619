package com.adyen.threeds2.internal.deviceinfo.parameter.common

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports the name of the operating system, as the Java runtime gives it.
 */
class OsName : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(System.getProperty("os.name").orEmpty())

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun cipherRound(state: Any, value: Int, left: Any, right: Any): Int = throw HiddenClasses.missingDecoder("cipherRound")

        @JvmStatic
        fun feistelRound(state: Any, value: Int, left: Any, right: Any): Int = throw HiddenClasses.missingDecoder("feistelRound")
    }
}
