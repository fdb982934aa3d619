/*
 * Holds SDK-wide settings: fields the caller sets directly, plus read-only values derived from A/B
 * flags that updateABFlags supplies, each falling back to a fixed default when its flag is absent.
 * Setting localizationCode also sets locale, and setting logging forwards the value to the logger.
 * The deprecated token setter opens an API connection, so baseURL must be assigned before
 * permanentAccessToken. updateABFlags applies attempt counts, log level and podium rules, replaces
 * the stored flags and persists them to preferences, which getABConfigForKey later reads back as
 * JSON.
 */
package io.unico.liveness.sdk.customization

import android.util.Size

import com.google.gson.JsonParser

import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAttemptsSettings
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.LogLevel
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.logging.OzLogging
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.podium.utils.PodiumFilesHelper
import io.unico.liveness.sdk.system.PreferencesHelper

import java.util.Locale

class OzConfig internal constructor(
    private val preferences: PreferencesHelper = PreferencesHelper,
    private val ozLogger: OzLogger = OzLogger
) {
    var allowDebugVisualization = false

    /**
     * Null until the caller sets it or updateABFlags receives flags carrying attempt counts.
     */
    var attemptSettings: OzAttemptsSettings? = null

    @Deprecated("Use method setApiConnection to setup connection", replaceWith = ReplaceWith("setApiConnection(connection)", "io.unico.liveness.sdk.core.OzLivenessSDK"))
    var baseURL: String? = null

    var faceAlignmentTimeout: Long? = null

    var localizationCode: OzLocalizationCode? = null
        set(value) {
            field = value
            // Keeps locale in step with the code; assigning null clears locale as well.
            locale = value?.locale
        }

    var locale: Locale? = null

    var livenessErrorCallback: ErrorHandler? = null

    @Deprecated("Use method setApiConnection to setup connection", replaceWith = ReplaceWith("setApiConnection(connection)", "io.unico.liveness.sdk.core.OzLivenessSDK"))
    @set:Throws(OzException::class)
    var permanentAccessToken: String? = null
        set(value) {
            val token = value
            val url = baseURL
            // Throws before anything is stored when baseURL is unset, even for a null token, so
            // the field keeps its old value.
            url ?: throw OzException("Set baseURL first")

            // A null token opens no connection but is still stored below.
            if (token != null) {
                OzLivenessSDK.setApiConnection(OzConnection.fromServiceToken(url, token))
            }
            field = value
        }

    var customization: UICustomization = UICustomization()

    var logging: OzLogging = OzLogging()
        set(value) {
            ozLogger.setLogging(value)
            field = value
        }

    var useMainCamera = false

    /**
     * Defaults to two attempts with a zero timeout.
     */
    var uploadMediaSettings = OzUploadMediaSettings(2, 0)

    private var abFlags: ABFlags = ABFlags()

    /**
     * Falls back to 10,000,000 when no record settings or bitrate flag is present.
     */
    val bitrate: Int get() = abFlags.recordSettings?.bitrate ?: 10_000_000

    val resolution: Size?
        get() = abFlags.recordSettings?.resolution
            ?.let { res ->
                if (res.width > res.height) {
                    Size(res.width, res.height)
                } else {
                    Size(res.height, res.width)
                }
            }

    /** Used for fallback case, so we have to make it internal **/
    @Deprecated("Will be removed after the last license with this field expires")
    internal var selfieLengthFromLicense: Int? = null

    /**
     * Caller-set override that getSelfieLength checks first; it stays null until setSelfieLength
     * succeeds.
     */
    private var selfieLength: Int? = null

    // Explicit value first, then the A/B flag, then the license value, then the default
    fun getSelfieLength(): Int =
        selfieLength ?: abFlags.shortActionDuration ?: selfieLengthFromLicense ?: 700

    @Throws(IllegalArgumentException::class)
    fun setSelfieLength(value: Int) {
        // Bounds are inclusive: 500 and 5000 pass, while 499 throws and leaves the previous value
        // in place.
        if (value !in 500..5000) {
            throw IllegalArgumentException("Please specify the value within 500-5000 (ms)")
        }

        selfieLength = value
    }

    val saveFailedActionVideo: Boolean get() = abFlags.saveFailedActionVideo ?: false

    val orientation: Int? get() = abFlags.cameraConfiguration?.orientation

    val previewRotation: Int? get() = abFlags.cameraConfiguration?.previewRotation

    /**
     * Flag-derived booleans default to false when absent, except swapUV, disallowMultipleOutputs
     * and optimizeSemiPlanar, which default to true.
     */
    val nativeNV: Boolean
        get() = abFlags.cameraConfiguration?.nativeNV ?: false

    val swapUV: Boolean
        get() = abFlags.cameraConfiguration?.swapUV ?: true

    val disallowMultipleOutputs: Boolean
        get() = abFlags.disallowMultipleOutputs ?: true

    val optimizeSemiPlanar: Boolean
        get() = abFlags.optimizeSemiPlanar ?: true

    val sendBestShot: Boolean
        get() = abFlags.sendBestShot ?: false

    val sendOnDeviceFrames: Boolean
        get() = abFlags.sendOnDeviceFrames ?: false

    internal val cameraXEnabled: Boolean
        get() = abFlags.cameraXEnabled ?: false

    internal val encodersBanned: List<String>
        get() = abFlags.encodersBanned ?: emptyList()

    internal fun updateABFlags(flags: ABFlags?) {
        // A null argument leaves every setting, the logger and the stored preferences untouched.
        flags ?: return

        flags.attemptsCount?.let {
            // Overwrites any caller-set attemptSettings with the flag's single and common counts.
            attemptSettings = OzAttemptsSettings(it.single, it.common)
        }

        flags.logLevel?.let {
            // When fromApi yields null, the level falls back to ERROR.
            val logLevel = LogLevel.fromApi(it) ?: LogLevel.ERROR
            ozLogger.setLogLevel(logLevel)
        }

        flags.podiumRules?.let {
            PodiumFilesHelper.unzipB64Rules(it)
        }

        // Replacing the whole object makes any flag missing from this update revert to its getter
        // default; the persisted copy drops podiumRules.
        abFlags = flags

        // Always write the *new updated* values to sharedPreferences
        preferences.put("io.unico.liveness.sdk.KEY_AB_TESTING_CONFIGS" to flags.copy(podiumRules = null))
    }

    internal fun getABConfigForKey(key: String): String? {
        // asJsonObject throws if the stored value is not a JSON object.
        val json = JsonParser.parseString(preferences.getString("io.unico.liveness.sdk.KEY_AB_TESTING_CONFIGS")).asJsonObject
        // Returns the value re-serialized as JSON text, so a string comes back quoted; returns
        // null when the key is absent.
        return json.get(key)?.toString()
    }
}
