/*
 * Loads a license from raw resources or file paths, decodes its Base64 JSON payload, checks it
 * with LicensePayloadValidator and the native library, and keeps the first payload that passes.
 * Every getter calls throwIfIsNotInitialized, so init must succeed before anything else is read.
 * When the payload names an online license, init also builds a license API client.
 * activateOnlineLicenseAsync uses that client to activate the device and verify the returned
 * token. It then checks suspension, expiry, allowed app IDs and meter limits, and launches meter
 * increments in the background. Activation failures are mapped to numbered OzException codes and
 * logged.
 */
package io.unico.liveness.sdk.security

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.exceptions.NoNetworkException
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.network.api.ApiFactory
import io.unico.liveness.sdk.network.api.OzLicenseAPI
import io.unico.liveness.sdk.network.model.MeterAttribute
import io.unico.liveness.sdk.network.model.OnlineLicenseFeatures
import io.unico.liveness.sdk.network.model.OnlineLicensePayload
import io.unico.liveness.sdk.security.model.License
import io.unico.liveness.sdk.security.model.LicensePayload
import io.unico.liveness.sdk.system.DeviceInfo
import io.unico.liveness.sdk.system.PreferencesHelper
import io.unico.liveness.sdk.utils.SDKDispatchers
import java.io.File
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Collaborators default to shared objects and can be replaced through the constructor. Activation
 * runs in coroutineScope, while meter increments run on GlobalScope with the injected IO
 * dispatcher.
 */
internal class LicenseManager(
    private val coroutineScope: CoroutineScope,
    private val config: OzConfig,
    private val apiFactory: ApiFactory = ApiFactory,
    private val preferences: PreferencesHelper = PreferencesHelper,
    private val deviceInfo: DeviceInfo = DeviceInfo,
    private val nativeLibWrapper: NativeLibWrapper = NativeLibWrapper,
    private val ozLogger: OzLogger = OzLogger,
    private val licensePayloadValidator: LicensePayloadValidator = LicensePayloadValidator(),
    private val sdkDispatchers: SDKDispatchers = SDKDispatchers(),
) {
    /**
     * Set only by a successful init and cleared at the start of each init. While it is null, every
     * license getter throws.
     */
    private var licensePayload: LicensePayload? = null
    /**
     * Holds the last init failure so the not-initialized message can say why. It is only read
     * while licensePayload is null.
     */
    private var licenseInitializationError: Throwable? = null

    /**
     * Assigned only in init when the payload carries an online license. It stays null if creation
     * failed, which makes activation fail at its checkNotNull.
     */
    private var licenseApi: OzLicenseAPI? = null
    private val gson = Gson()

    /**
     * True when the payload configs contain an online license block, whatever its contents.
     */
    internal val isOnlineLicense: Boolean
        get() {
            throwIfIsNotInitialized()
            return licensePayload?.configs?.onlineLicense != null
        }

    private val onlineLicense: LicensePayload.OnlineLicense?
        get() {
            throwIfIsNotInitialized()
            return licensePayload?.configs?.onlineLicense
        }

    /**
     * Reads the watermark feature flag, and a missing features block means no logo.
     */
    internal val isLogoVisible: Boolean
        get() {
            throwIfIsNotInitialized()

            return licensePayload?.features?.watermark ?: false
        }

    /**
     * Defaults to true when the license omits the flag, unlike the other flags here, which default
     * to false.
     */
    internal val showVersionNumber: Boolean
        get() {
            throwIfIsNotInitialized()

            return licensePayload?.features?.showVersionNumber ?: true
        }

    internal val showCustomLogo: Boolean
        get() {
            throwIfIsNotInitialized()
            return licensePayload?.configs?.customLogo ?: false
        }

    internal val isOnDeviceLivenessEnabled: Boolean
        get() {
            throwIfIsNotInitialized()
            return licensePayload?.features?.onDeviceLiveness ?: false
        }

    /**
     * The message embeds the recorded init error, or a hint to call init when no attempt has
     * failed yet.
     */
    internal fun throwIfIsNotInitialized() {
        val payload = licensePayload
        if (payload == null) {
            throw LicenseException("License is not initialized (${licenseInitializationError?.message ?: "Call 'OzLivenessSDK.init before using SDK"})")
        }
    }

    /**
     * Initialize the license manager so it can read the license data later
     *
     * Only the first validly parsed LicensePayload will be used to get license data
     *
     * @return [LicensePayload]
     *
     * @throws LicenseException
     */
    internal fun init(context: Context, licenseSources: List<LicenseSource>, signature: String?): LicensePayload = kotlin.runCatching {
        // Clearing first means a failed re-init leaves the manager uninitialized instead of
        // keeping the previous payload.
        licensePayload = null

        if (licenseSources.isEmpty()) {
            throw LicenseException("App must have a license")
        }

        // The stable sort puts file paths first and keeps the caller's order within each kind; for
        // example [Asset a, File f, Asset b] becomes [File f, Asset a, Asset b]. Every source is
        // validated even after one succeeds, so all failure messages are available.
        val payloadResults = licenseSources
            .sortedBy { if (it is LicenseSource.LicenseFilePath) 0 else 1 }
            .map { validateLicense(context, it, signature) }

        // The first success in sorted order wins. With no success, the exception message joins
        // each source's failure message with ", ".
        payloadResults.firstOrNull { it.isSuccess }?.getOrNull()
            ?: throw LicenseException(
                payloadResults.joinToString { it.exceptionOrNull()?.message ?: "" },
            )
    }.onSuccess { payload ->
        licensePayload = payload
        // Copies the license's short action duration into the shared config, or null when the
        // configs block is absent.
        config.selfieLengthFromLicense = payload.configs?.shortActionDuration

        // Init Online license API if it's an Online license
        payload.configs?.onlineLicense?.let { onlineLicense ->
            val onlineAPIUrl = onlineLicense.apiUrl ?: ONLINE_LICENSE_HOST
            // A failure to create the API is swallowed here and only surfaces later, when
            // activation finds licenseApi null.
            licenseApi = kotlin.runCatching { apiFactory.createLicenseApi(onlineAPIUrl) }.getOrNull()
        }
    }.onFailure {
        // Stored so later getter calls can report why the license is unavailable.
        licenseInitializationError = it
    }.getOrThrow()

    /**
     * Reads one source, parses the outer JSON, decodes the inner Base64 payload and validates it.
     * Every failure comes back as a LicenseException inside the Result.
     */
    private fun validateLicense(context: Context, licenseSource: LicenseSource, signature: String?): Result<LicensePayload> =
        kotlin.runCatching {
            // Only asset sources open a stream, and id 0 yields null, which leads to the "License
            // not found" error below.
            val stream = when (licenseSource) {
                is LicenseSource.LicenseAssetId -> if (licenseSource.id != 0) {
                    context.resources.openRawResource(licenseSource.id)
                } else {
                    null
                }

                is LicenseSource.LicenseFilePath -> null
            }

            // For file paths, an empty file counts as not found. A missing file throws
            // FileNotFoundException, which recoverCatching turns into a not-found message with the
            // path.
            val licenseText = when (licenseSource) {
                is LicenseSource.LicenseAssetId -> stream?.readBytes()?.toString(Charsets.UTF_8)
                    ?: throw LicenseException("License error. License not found")

                is LicenseSource.LicenseFilePath -> File(licenseSource.path)
                    .readBytes()
                    .takeIf { it.isNotEmpty() }
                    ?.toString(Charsets.UTF_8)
                    ?: throw LicenseException("License error. License at ${licenseSource.path} not found")
            }

            // Only file sources have a path, used in error messages and passed to the validator.
            val licenseSourcePath = (licenseSource as? LicenseSource.LicenseFilePath)?.path

            val license = gson.fromJson(licenseText, License::class.java)
            // The outer license JSON carries payloadB64, decoded without line wrapping and then
            // parsed as LicensePayload.
            val payload = gson.fromJson(
                Base64.decode(license.payloadB64, Base64.NO_WRAP).toString(Charsets.UTF_8),
                LicensePayload::class.java,
            )

            // Payload rules are checked before the native check, so their messages take priority.
            licensePayloadValidator.validate(
                payload = payload,
                context = context,
                licensePath = licenseSourcePath,
                signature = signature,
            )

            // The native library checks the whole parsed license object, not only the payload.
            if (!nativeLibWrapper.isLicenseValid(license)) {
                throw LicenseException("License error. Cannot parse license${licenseSourcePath?.let { " at $it" } ?: ""}, invalid format")
            }

            payload
        }.recoverCatching { e ->
            val licenseSourcePath = (licenseSource as? LicenseSource.LicenseFilePath)?.path
            // JSON syntax, Base64 or other unexpected errors become an "invalid format"
            // LicenseException that carries the original message. Existing LicenseExceptions pass
            // through unchanged.
            when {
                e is FileNotFoundException -> throw LicenseException("License error. License at $licenseSourcePath not found")
                e is LicenseException -> throw e
                else -> throw LicenseException("License error. Cannot parse license${licenseSourcePath?.let { " at $it" } ?: ""}, invalid format (${e.message})")
            }
        }

    /**
     * Runs in coroutineScope and resolves to Result<Unit>. An offline license resolves to success,
     * and every failure is converted to an OzException and logged.
     */
    internal fun activateOnlineLicenseAsync(): Deferred<Result<Unit>> = coroutineScope.async {
        runCatching {
            // Returns success immediately for licenses without an online block, with no network
            // call.
            val onlineLicense = onlineLicense ?: return@runCatching

            // When the stored key differs from this license's key, the key is saved and the
            // devices-meter flag is reset, so a new license counts this device again.
            if (preferences.getString("io.unico.liveness.sdk.KEY_DEVICE_LICENSE_ID") != onlineLicense.licenseKey) {
                preferences.put(
                    "io.unico.liveness.sdk.KEY_DEVICE_LICENSE_ID" to onlineLicense.licenseKey,
                    "io.unico.liveness.sdk.KEY_DEVICE_METER_ATTRIBUTE_INCREMENTED" to false,
                )
            }

            val api = checkNotNull(licenseApi) { "An unknown error. Please contact us" }
            // Falls back to a fixed default account constant when the license gives no account id.
            val accountId = onlineLicense.accountId ?: ONLINE_LICENSE_ACCOUNT

            val activationResponse = api.activate(
                deviceInfo.getLicenseActivationRequest(
                    productId = onlineLicense.productId,
                    licenseKey = onlineLicense.licenseKey,
                    accountId = accountId,
                ),
            )

            // Any status of 400 or above is an error. A missing error body throws a bare
            // OzException, which is rethrown as is.
            if (activationResponse.code() >= 400) {
                val errorJson = activationResponse.errorBody()?.string()?.let { JsonParser.parseString(it).asJsonObject }
                    ?: throw OzException()

                when (activationResponse.code()) {
                    // Only a bad request carries an error code or message worth inspecting
                    400 -> {
                        // Both fields are optional in the error JSON, and an unmatched code falls
                        // through to the message checks below.
                        val code = errorJson["code"]?.asString
                        val message = errorJson["message"]?.asString

                        when (code) {
                            "ACTIVATION_LIMIT_REACHED" ->
                                throw OzException(32, "The concurrent activations limit has been reached. Please try again later. ")

                            "INVALID_LICENSE_KEY" ->
                                throw OzException(19, "The license key is invalid. Please contact us.")

                            "REVOKED_LICENSE" ->
                                throw OzException(18, "The license is revoked. Please contact us.")

                            "METER_ATTRIBUTE_USES_LIMIT_REACHED" ->
                                throw OzException(22, "The license meter attribute limit has been reached. Please contact us.")

                            "INVALID_PRODUCT_ID" ->
                                throw OzException(17, "The license is invalid (wrong product ID). Please contact us.")
                        }

                        // Only these two exact server messages map to code 14, and any other 400
                        // becomes code 26.
                        if (message == "The ProductId field is required." || message == "The Key field is required.") {
                            throw OzException(14, "Invalid request to the online license server. Please contact us.")
                        }
                        throw OzException(26, "An unknown error. Please contact us")
                    }

                    // These statuses are reported as temporary, asking the user to retry later.
                    401, 403, 409, 429, 500 ->
                        throw OzException(15, "The system has encountered a temporary error. Please try again later.")

                    else ->
                        throw OzException(26, "An unknown error. Please contact us.")
                }
            }

            // Inside this block, any exception that is not an OzException, such as a token
            // verification or JSON failure, is reported as code 24.
            try {
                val activation = activationResponse.body()
                val activationToken = activation?.activationToken

                // A missing token is verified as an empty string, so verification sees it rather
                // than being skipped.
                nativeLibWrapper.verifyJWTToken(
                    activationToken = activationToken ?: "",
                    publicKey = onlineLicense.publicKey,
                )

                // Takes the middle dot-separated segment of the token and Base64-decodes it as
                // JSON. A token with no second segment gives code 27.
                val jwtPayload = activationToken
                    ?.split(".")
                    ?.getOrNull(1)
                    ?.let { Base64.decode(it, Base64.DEFAULT).toString(Charsets.UTF_8) }
                    ?: throw OzException(27, "The license data is invalid. Please contact us.")

                val license: OnlineLicensePayload = gson.fromJson(jwtPayload, OnlineLicensePayload::class.java)

                // Check if license is not suspended
                if (license.suspended) {
                    throw OzException(21, "The license is suspended. Please contact us.")
                }

                // Check if license is valid
                if (license.eat < license.iat || license.eat < System.currentTimeMillis() / 1000) {
                    // eat and iat are compared in epoch seconds. The license counts as expired
                    // when eat precedes iat or the current second; for example, eat 1000 with now
                    // at 1001 fails.
                    throw OzException(20, "The license has expired. To prolong it, please contact us.")
                }

                // lmd is a JSON list of key/value features grouped by key; for example
                // [{app_id,a},{app_id_2,b},{app_id,c}] becomes {app_id:[a,c], app_id_2:[b]}.
                val mergedFeatures: MutableMap<String, MutableList<String>> = gson.fromJson<List<OnlineLicenseFeatures>>(
                    license.lmd,
                    object : TypeToken<List<OnlineLicenseFeatures>>() {}.type,
                )
                    .fold(mutableMapOf()) { acc, curr ->
                        acc.apply {
                            val listValues = getOrPut(curr.key) { mutableListOf() }
                            listValues.add(curr.value)
                        }
                    }

                // Every key starting with the prefix contributes values, so the example above
                // yields [a, c, b].
                val appIDs = mergedFeatures
                    .filter { it.key.startsWith(KEY_APP_ID) }
                    .map { it.value }
                    .flatten()

                // lma parses to meter attributes, and a null parse result becomes an empty list.
                val licenseMeterAttributes: List<MeterAttribute> = gson.fromJson<List<MeterAttribute>>(
                    license.lma,
                    object : TypeToken<List<MeterAttribute>>() {}.type,
                ) ?: emptyList()

                // Uses the first value of the delay feature. A non-numeric or non-positive value
                // falls back to the default; for example "0" gives 5000 and "1500" gives 1500.
                val incrementMeterAttrDelay = mergedFeatures[KEY_METER_ATTRIBUTE_DELAY]?.firstOrNull()
                    ?.toLongOrNull()
                    ?.takeIf { it > 0 } ?: METER_ATTRIBUTE_DELAY_DEFAULT

                // Check app ID
                when {
                    // An empty allow-list is treated as invalid license data, not as allowing
                    // every app.
                    appIDs.isEmpty() -> throw OzException(27, "The license data is invalid. Please contact us.")
                    !appIDs.contains(deviceInfo.packageName) -> throw OzException(
                        29,
                        "License error. Bundle ${deviceInfo.packageName} is not in the list allowed by license",
                    )
                }

                // Increment meter attributes; the devices attribute is counted only once per license
                for (attribute in licenseMeterAttributes.filter { it.type != null }) {
                    // The devices attribute is skipped while the stored flag is true, and that
                    // flag is reset only when the license key changes.
                    if (attribute.type == MeterAttribute.Type.DEVICES &&
                        preferences.getBoolean("io.unico.liveness.sdk.KEY_DEVICE_METER_ATTRIBUTE_INCREMENTED")
                    ) {
                        continue
                    }
                    // totalUses 9 with allowedUses 10 passes, because 10 > 10 is false. At
                    // totalUses 10 it throws code 22.
                    if (attribute.totalUses + 1 > attribute.allowedUses) {
                        throw OzException(
                            22,
                            "The limit of the ${attribute.id} license meter attribute has been reached. Please contact us.",
                        )
                    }
                    // Launches without waiting, so activation can succeed before increments
                    // finish. A missing product id is sent as an empty string.
                    incrementMeterAttribute(api, license.aid, onlineLicense.productId ?: "", attribute, incrementMeterAttrDelay, accountId)
                }
            } catch (e: Exception) {
                when (e) {
                    is OzException -> throw e
                    else -> throw OzException(24, "The license might be compromised. Please contact us.")
                }
            }
        }.recoverCatching { e ->
            throw when (e) {
                is OzException -> e
                is SocketTimeoutException, is NoNetworkException ->
                    OzException(23, "Can\u2019t connect to the Internet. Please check the connection settings.")
                is TimeoutException ->
                    OzException(16, "The license check can't be performed because of timeout. Please try again later.")
                else -> OzException(26, "An unknown error. Please contact us.\u201c")
            }
        }.onFailure {
            // Only the message is logged, and the failed Result is still returned to the caller.
            ozLogger.logError(it.message)
        }
    }

    /**
     * Launched on GlobalScope, so the increment is not cancelled with coroutineScope. The delay
     * and all identifiers are handed on to meterAttributeIncrement together with this manager.
     */
    private fun incrementMeterAttribute(
        licenseApi: OzLicenseAPI,
        activationId: String,
        productId: String,
        attribute: MeterAttribute,
        delay: Long,
        accountId: String,
    ) = GlobalScope.launch(sdkDispatchers.io) {
        meterAttributeIncrement(delay, licenseApi, attribute, activationId, productId, accountId, this@LicenseManager)
    }

    private companion object {
        /**
         * Used when the license's delay feature is missing, non-numeric or not positive.
         */
        private const val METER_ATTRIBUTE_DELAY_DEFAULT = 5000L
        private const val ONLINE_LICENSE_HOST = "https://api.cryptlex.com"
        private const val ONLINE_LICENSE_ACCOUNT = "00000000-0000-0000-0000-000000000000"

        /**
         * Prefix matched against feature keys to collect the allowed application IDs.
         */
        private const val KEY_APP_ID = "app_id"
        /**
         * Feature key whose first value sets the delay passed to meter increments.
         */
        private const val KEY_METER_ATTRIBUTE_DELAY = "license_activation_to_meter_attributes_increment_delay"
    }
}
