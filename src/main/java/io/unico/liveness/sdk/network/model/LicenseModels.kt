package io.unico.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** The device's request to activate an online licence. */
data class LicenseActivationRequest(
    val os: String,
    val osVersion: String?,
    val deviceToken: String,
    val deviceName: String,
    val deviceId: String,
    val licId: String?,
    val licKey: String?,
    val accountToken: String?,
    val sdkVersion: String,
    val businessUnitName: String,
    val productName: String,
)

data class LicenseActivationResponse(val activationToken: String?)

/** The claims of an activation token; lmd and lma are JSON lists of features and meter attributes. */
data class OnlineLicensePayload(
    val aid: String,
    val iat: Long,
    val eat: Long,
    val suspended: Boolean,
    val lmd: String?,
    val lma: String?,
)

data class OnlineLicenseFeatures(val key: String, val value: String)

data class MeterAttribute(
    val id: String,
    val type: Type?,
    val totalUses: Int,
    val allowedUses: Int,
) {
    enum class Type {
        @SerializedName("devices") DEVICES,
        @SerializedName("uses") USES,
    }
}

data class MeterAttributeIncrementRequest(val activationId: String, val productId: String, val accountId: String)
