package io.unico.liveness.sdk.security.model

import com.google.gson.annotations.SerializedName

/**
 * What a licence grants: the package names it is for, its expiry in epoch seconds, its features
 * and settings.
 */
internal data class LicensePayload(
    @SerializedName("app_ids") val appIds: List<String>? = null,
    @SerializedName("expires") val expires: Long? = null,
    @SerializedName("features") val features: Features? = null,
    @SerializedName("configs") val configs: Configs? = null,
) {
    data class Features(
        @SerializedName("watermark") val watermark: Boolean? = null,
        @SerializedName("show_version_number") val showVersionNumber: Boolean? = null,
        @SerializedName("on_device_liveness") val onDeviceLiveness: Boolean? = null,
    )

    data class Configs(
        @SerializedName("online_license") val onlineLicense: OnlineLicense? = null,
        @SerializedName("custom_logo") val customLogo: Boolean? = null,
        @SerializedName("short_action_duration") val shortActionDuration: Int? = null,
        @SerializedName("master_licence_key") val masterLicenceKey: String? = null,
    )

    data class OnlineLicense(
        @SerializedName("license_key") val licenseKey: String? = null,
        @SerializedName("product_id") val productId: String? = null,
        @SerializedName("api_url") val apiUrl: String? = null,
        @SerializedName("account_id") val accountId: String? = null,
        @SerializedName("public_key") val publicKey: String? = null,
    )
}
