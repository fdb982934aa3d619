package com.adyen.threeds2.internal.deviceinfo.parameter

import io.unico.sdk.capture.HiddenClasses

/**
 * The value of one device parameter, or the reason why the device can't give it.
 */
sealed class DeviceParameterResult {

    sealed class Success : DeviceParameterResult() {
        data class StringValue(val value: String) : Success()

        data class StringsListValue(val value: List<String>) : Success()

        data class FloatValue(val value: Float) : Success()

        data class DoubleValue(val value: Double) : Success() {
            /** Its helpers stand in for the obfuscator's decoder, which these sources don't hold. */
            companion object {
                @JvmStatic
                fun decodeByte(value: Byte): Byte = throw HiddenClasses.missingDecoder("decodeByte")

                @JvmStatic
                fun transformByte(value: Byte): Byte = throw HiddenClasses.missingDecoder("transformByte")
            }
        }
    }

    data class Failure(val reason: Reason) : DeviceParameterResult() {
        enum class Reason {
            NULL_OR_BLANK,
            UNSUPPORTED_OR_DEPRECATED,
            PERMISSION_NOT_GRANTED
        }
    }
}
