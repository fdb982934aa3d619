/*
 * Normalizes a device parameter result that a subclass supplies. String values must be non-blank,
 * string lists lose their blank entries and must stay non-empty, and any other result passes
 * through unchanged. The abstract property is read inside get's try block, so any Throwable raised
 * while a subclass produces it becomes an unsupported-or-deprecated failure instead of
 * propagating.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

abstract class DeviceParameter {

    protected abstract val deviceParameterResult: DeviceParameterResult

    fun get(): DeviceParameterResult {
        return try {
            when (val parameterResult = deviceParameterResult) {
                is DeviceParameterResult.Success.StringValue -> getStringResult(parameterResult.value)
                is DeviceParameterResult.Success.StringsListValue -> getStringsListResult(parameterResult.value)
                else -> parameterResult
            }
        } catch (e: Throwable) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
    }

    /* Ensures the provided param value is not blank. */
    private fun getStringResult(value: String): DeviceParameterResult {
        return if (value.isBlank()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        } else {
            DeviceParameterResult.Success.StringValue(value)
        }
    }

    /* Filters out blank values and ensures the remaining list is not empty. */
    private fun getStringsListResult(values: List<String>): DeviceParameterResult {
        // For example, ["a", " ", "b"] yields a success with ["a", "b"], while ["", " "] yields a
        // NULL_OR_BLANK failure.
        val nonBlankValues = values.filterNot { it.isBlank() }
        return if (nonBlankValues.isEmpty()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        } else {
            DeviceParameterResult.Success.StringsListValue(nonBlankValues)
        }
    }
}
