package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import io.unico.sdk.capture.HiddenClasses

/**
 * Reports the package name of the app that installed this one.
 */
class GetInstallerPackageName(private val application: Application) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() = DeviceParameterResult.Success.StringValue(
            application.packageManager.getInstallerPackageName(application.packageName).orEmpty()
        )

    /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
    companion object {
        @JvmStatic
        fun decodeChar(code: Long, index: Int, key: Long, seed: Char): Long = throw HiddenClasses.missingDecoder("decodeChar")

        @JvmStatic
        fun decodeValue(code: Long, index: Int, key: Long, seed: Char): Long = throw HiddenClasses.missingDecoder("decodeValue")

        @JvmStatic
        fun mixLong(code: Long, index: Int, key: Long, seed: Char): Long = throw HiddenClasses.missingDecoder("mixLong")
    }
}
