/*
 * Gathers device, app and SDK identity from Build and stored preferences, and packages it into the
 * metadata payload and the license-activation request the SDK sends. Every property is a getter,
 * so each read queries its source again. deviceUID is the one persisted value, and both builders
 * draw on it.
 */
package io.unico.liveness.sdk.system

import android.os.Build
import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.network.model.LicenseActivationRequest
import io.unico.liveness.sdk.network.model.Payload
import java.util.UUID

internal object DeviceInfo {

    val brand: String get() = Build.BRAND ?: ""
    val manufacturer: String get() = Build.MANUFACTURER ?: ""
    val model: String get() = Build.MODEL ?: ""
    val device: String get() = Build.DEVICE ?: ""

    val buildNumber: String get() = Build.DISPLAY

    private val versionLivenessSdk: String get() = "8.5.3"

    val packageName: String get() = CoreInternal.context.packageName

    val versionAndroidSdk: String get() = Build.VERSION.SDK_INT.toString()

    /**
     * Uses brand unless it is empty or "unknown", in which case it falls back to manufacturer. For
     * example, brand "unknown", manufacturer "Foo" and model "" give "Foo unknown".
     */
    val deviceName: String
        get() = ((
            if (brand.isEmpty() || brand == "unknown") null else brand
            ) ?: manufacturer) + ' ' + (if (model.isEmpty()) "unknown" else model)

    /**
     * Returns the stored ID if there is one, otherwise a new random UUID. The result is written
     * back on every read, so later calls and later launches see the same value.
     */
    val deviceUID: String
        get() {
            return (PreferencesHelper.getString("io.unico.liveness.sdk.KEY_DEVICE_UID") ?: UUID.randomUUID().toString()).also {
                PreferencesHelper.put("io.unico.liveness.sdk.KEY_DEVICE_UID" to it)
            }
        }

    fun getFolderPayload(useFrontCamera: Boolean): Payload = Payload(
        metadata = Payload.MetaData(
            phoneInfo = phoneInfo,
            isFrontCamera = useFrontCamera.toString(),
            eventSessionId = OzLivenessSDK.getEventSessionId(),
        ),
    )

    val phoneInfo get() = Payload.MetaData.PhoneInfo(
        manufacturer = manufacturer,
        device = device,
        model = model,
        androidVersion = buildNumber,
        sdkVersion = versionLivenessSdk,
        osVersion = versionAndroidSdk,
        phoneId = deviceUID,
    )

    /**
     * osVersion here is the release string, while phoneInfo sends the API level. deviceToken is
     * the device ID repeated twice, and the package name is cut to at most 256 characters.
     */
    fun getLicenseActivationRequest(productId: String?, licenseKey: String?, accountId: String?) = LicenseActivationRequest(
        os = "android",
        osVersion = Build.VERSION.RELEASE,
        deviceToken = deviceUID + deviceUID,
        deviceName = deviceName,
        deviceId = deviceUID,
        licId = productId,
        licKey = licenseKey,
        accountToken = accountId,
        sdkVersion = versionLivenessSdk,
        businessUnitName = packageName.take(256),
        productName = "android",
    )
}
