package io.unico.liveness.sdk.security

import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.network.api.OzLicenseAPI
import io.unico.liveness.sdk.network.model.MeterAttribute
import io.unico.liveness.sdk.network.model.MeterAttributeIncrementRequest
import io.unico.liveness.sdk.system.PreferencesHelper
import kotlinx.coroutines.delay

/**
 * Counts one use of a licence meter attribute after the given delay. Once the devices attribute
 * is counted, the device is marked as counted for the stored licence key.
 */
internal suspend fun meterAttributeIncrement(
    delay: Long,
    licenseApi: OzLicenseAPI,
    attribute: MeterAttribute,
    activationId: String,
    productId: String,
    accountId: String,
    licenseManager: LicenseManager,
) {
    delay(delay)
    runCatching {
        licenseApi.incrementMeterAttribute(attribute.id, MeterAttributeIncrementRequest(activationId, productId, accountId))
    }.onSuccess { response ->
        if (response.isSuccessful && attribute.type == MeterAttribute.Type.DEVICES) {
            PreferencesHelper.put("io.unico.liveness.sdk.KEY_DEVICE_METER_ATTRIBUTE_INCREMENTED" to true)
        }
    }.onFailure {
        OzLogger.logError("Meter attribute ${attribute.id} not incremented: ${it.message}")
    }
}
