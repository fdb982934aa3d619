/*
 * Builds an onboarding capture session by wiring caller-supplied callbacks, a location manager
 * paired with a geocoder, and a security SDK instance into a session builder. Two strings the
 * session needs, a system-service name and an SDK key, are produced at runtime by the companion's
 * decode routine from a byte table and integer keys that encoded() installs. The companion
 * initializer runs encoded() before its own decode call, so every later decode finds the table and
 * keys already set. initLoggerPlugin swaps in new collaborators and then runs buildSession, whose
 * returned session it does not keep.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.location.Geocoder
import android.location.LocationManager
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CameraXBaseActivity
import io.unico.sdk.capture.DocumentXActivity
import io.unico.sdk.capture.SelfieXActivity
import io.unico.sdk.capture.UnicoCheckException
import io.unico.sdk.capture.`access$getTimeoutCallback$cp`
import io.unico.sdk.capture.callSuccess
import io.unico.sdk.capture.component6
import io.unico.sdk.capture.getColorBackgroundBottomDocument
import io.unico.sdk.capture.getColorBackgroundButtonPopupError
import io.unico.sdk.capture.getColorIconTakePictureButton
import io.unico.sdk.capture.getColorSilhouetteError
import io.unico.sdk.capture.getContentTransitionManager
import io.unico.sdk.capture.getExternalCacheDir
import io.unico.sdk.capture.getFilesDir
import io.unico.sdk.capture.getWidthPixels
import io.unico.sdk.capture.hashCode
import io.unico.sdk.capture.iAcessoBioSelfie
import io.unico.sdk.capture.insertTvStatus
import io.unico.sdk.capture.navigateUpTo
import io.unico.sdk.capture.onCreateContextMenu
import io.unico.sdk.capture.onErrorAcessoBio
import io.unico.sdk.capture.onErrorSelfie
import io.unico.sdk.capture.sendStickyOrderedBroadcastAsUser
import io.unico.sdk.capture.start
import io.unico.sdk.capture.`start$default`
import io.unico.sdk.capture.startService
import io.unico.sdk.capture.valueOf
import io.unico.sdk.security.UnicoSecuritySDK

import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.sign

/**
 * Holds the context plus three collaborators. Each one is read only by buildSession, so the values
 * passed to initLoggerPlugin are the ones that end up in the session.
 */
class LoggerPluginFactory(private val context : Context) {

    /**
     * Placeholder collaborators are created at construction so the fields are never uninitialized.
     * initLoggerPlugin overwrites all three before buildSession reads them.
     */
    private var cameraCallback: onCreateContextMenu = DocumentXActivity() as onCreateContextMenu
    private var bioListener: insertTvStatus = getWidthPixels(context) as insertTvStatus
    private var broadcaster: sendStickyOrderedBroadcastAsUser = startService() as sendStickyOrderedBroadcastAsUser

    companion object {
        /**
         * Shared counters and decode inputs live in the companion, so every instance reads and
         * writes the same values. Counters are reduced modulo 128 each time they are updated.
         * seedIndex is only ever read, so it stays 1.
         */
        private var pendingIndex: Int = 0
        private var seedIndex: Int = 1
        private var builderKey: Int = 0
        private var lengthKey: Int = 0
        private var indexKey: Int = 0
        private var bioManagerIndex = 1
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null
        private var askPermissionIndex = 0

        /**
         * Set exactly once, in the initializer below, from decode output that is interned.
         */
        @JvmField
        val CAPTURE_BUNDLE_ID: String

        init {
            // This must run first: decode reads encodedBytes and the three keys, and would fail on
            // a null table or use zero keys without it.
            encoded()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val elapsedCpuTime = Process.getElapsedCpuTime()
            val out = arrayOfNulls<Any>(1)
            // The arguments mix fixed numbers with platform calls. For example, TextUtils.indexOf
            // on an empty string returns -1, so the offset argument is -111 - (-1) = -110.
            decode(
                zoomControlsTimeout.sign + 1279456188,
                ((ViewConfiguration.getKeyRepeatDelay() shr 16) - 60).toByte(),
                (-111 - TextUtils.indexOf("", '0')).toShort(),
                elapsedCpuTime.sign - 88,
                View.getDefaultSize(0, 0) - 1701393342,
                out
            )
            CAPTURE_BUNDLE_ID = (out[0] as String).intern()
            val i = bioManagerIndex + 109
            askPermissionIndex = i % 128
        }

        // Decodes an obfuscated string from the encoded tables into out[0].
        @JvmStatic
        private fun decode(index: Int, mask: Byte, offset: Short, encodedLength: Int, builderSeed: Int, out: Array<Any?>) {
            // The state object carries the read cursor, the loop counter and the previous
            // character between steps, so its fields change throughout the call.
            val state = `access$getTimeoutCallback$cp`()
            val builder = StringBuilder()
            var length: Int
            try {
                // Reflective methods are looked up once and cached in a shared map under a fixed
                // integer key. Later calls reuse the cached Method instead of resolving the class
                // again.
                var method: Any? = onErrorAcessoBio.getHeightPixels.get(657076535)
                if (method == null) {
                    method = (onErrorAcessoBio.onUserClosedCameraManually(
                        (Process.getGidForName("") + 1).toChar(),
                        113 - View.getDefaultSize(0, 0),
                        207 - (ViewConfiguration.getTapTimeout() shr 16)
                    ) as Class<*>).getMethod("v", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    onErrorAcessoBio.getHeightPixels.put(657076535, method)
                }
                // The first result is the string length. A value of -1 switches to the short form,
                // where the real length is read from the table instead.
                length = (method as Method).invoke(null, encodedLength, lengthKey) as Int
            } catch (th: Throwable) {
                // Method.invoke wraps anything the target throws in InvocationTargetException, so
                // rethrowing the cause surfaces the original exception to the caller.
                throw th.cause ?: th
            }
            val shortForm = length == -1
            if (shortForm) {
                var src = encodedBytes
                if (src != null) {
                    val i4 = seedIndex + 25
                    pendingIndex = i4 % 128
                    val size = src.size
                    val decoded = ByteArray(size)
                    for (pos in 0 until size) {
                        val value: Byte
                        try {
                            var method: Any? = onErrorAcessoBio.getHeightPixels.get(-1227967676)
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                method = (onErrorAcessoBio.onUserClosedCameraManually(
                                    (43017 - TextUtils.indexOf("", '0')).toChar(),
                                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 73,
                                    zoomControlsTimeout.sign + 72
                                ) as Class<*>).getMethod("D", Int::class.javaPrimitiveType)
                                onErrorAcessoBio.getHeightPixels.put(-1227967676, method)
                            }
                            value = (method as Method).invoke(null, src[pos].toInt()) as Byte
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        decoded[pos] = value
                    }
                    src = decoded
                }
                // When encodedBytes is null, the length is taken from encodedShorts instead of the
                // byte table.
                if (src != null) {
                    val table = encodedBytes
                    val tableIndex: Int
                    try {
                        var method: Any? = onErrorAcessoBio.getHeightPixels.get(657076535)
                        if (method == null) {
                            method = (onErrorAcessoBio.onUserClosedCameraManually(
                                TextUtils.getTrimmedLength("").toChar(),
                                112 - TextUtils.lastIndexOf("", '0', 0),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 207
                            ) as Class<*>).getMethod("v", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            onErrorAcessoBio.getHeightPixels.put(657076535, method)
                        }
                        tableIndex = (method as Method).invoke(null, index, indexKey) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    // The sum is truncated to a byte, so the length falls in -128..127. Any value
                    // of zero or below skips decoding and yields an empty string.
                    length = ((table!![tableIndex].toLong() xor 0x6d6934637057eb51L).toInt().toByte()
                            + (lengthKey.toLong() xor 0x6d6934637057eb51L).toInt()).toByte().toInt()
                } else {
                    length = ((encodedShorts!![index + (indexKey.toLong() xor 0x6d6934637057eb51L).toInt()].toLong()
                            xor 0x6d6934637057eb51L).toInt().toShort()
                            + (lengthKey.toLong() xor 0x6d6934637057eb51L).toInt()).toShort().toInt()
                }
            }
            // With a length of zero or below, out[0] still gets set, to the empty builder's "".
            if (length > 0) {
                var counter = seedIndex
                val i5 = counter + 21
                pendingIndex = i5 % 128
                val startPos: Int
                // Because seedIndex stays 1, i5 is always 22, so this parity test is false and the
                // else branch computes startPos.
                if (i5 % 2 != 0) {
                    startPos = (index * length + 4) ushr (indexKey + 7883890224379980625L).toInt()
                } else {
                    startPos = index + length - 2 + (indexKey.toLong() xor 0x6d6934637057eb51L).toInt()
                }
                var carry = 0
                // In the short form the cursor starts one position further along. The counter also
                // advances: 1 + 65 = 66.
                if (shortForm) {
                    counter += 65
                    pendingIndex = counter % 128
                    carry = 1
                }
                // The cursor is post-decremented on every read, so characters come from table
                // positions startPos + carry, then one lower, and so on downward.
                state.onSystemClosedCameraTimeoutSession = startPos + carry
                val result: Any?
                try {
                    var method: Any? = onErrorAcessoBio.getHeightPixels.get(-803246174)
                    if (method == null) {
                        method = (onErrorAcessoBio.onUserClosedCameraManually(
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                            View.MeasureSpec.getMode(0) + 113,
                            View.resolveSize(0, 0) + 207
                        ) as Class<*>).getMethod(
                            "A",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        onErrorAcessoBio.getHeightPixels.put(-803246174, method)
                    }
                    // The reflective call gets the shared state, builderSeed, builderKey and the
                    // builder. Its return value is cast to StringBuilder, and the state's current
                    // character is appended to it as the first output character.
                    result = (method as Method).invoke(null, state, builderSeed, builderKey, builder)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                (result as StringBuilder).append(state.onUserClosedCameraManually)
                // The previous character is saved because each later character is computed as an
                // offset from it.
                state.onSystemChangedTypeCameraTimeoutFaceInference = state.onUserClosedCameraManually
                var src = encodedBytes
                if (src != null) {
                    val size = src.size
                    val decoded = ByteArray(size)
                    for (pos in 0 until size) {
                        decoded[pos] = (src[pos].toLong() xor 0x6d6934637057eb51L).toInt().toByte()
                    }
                    src = decoded
                }
                val useBytes = src != null
                state.AcessoBioListener = 1
                // The counter starts at 1 because one character is already appended, so the loop
                // adds length - 1 more. For a length of 5, it runs for counter values 1 through 4.
                while (state.AcessoBioListener < length) {
                    if (useBytes) {
                        val value = (encodedBytes!![state.onSystemClosedCameraTimeoutSession--].toLong()
                                xor 0x6d6934637057eb51L).toInt().toByte()
                        // Each character is the previous character's code plus ((entry + offset),
                        // truncated, xor mask). Because of this running sum, changing one table
                        // entry alters every character after it.
                        state.onUserClosedCameraManually = (state.onSystemChangedTypeCameraTimeoutFaceInference.code
                                + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        // The same rule applied to short-typed entries, used when encodedBytes is
                        // null.
                        val value = (encodedShorts!![state.onSystemClosedCameraTimeoutSession--].toLong()
                                xor 0x6d6934637057eb51L).toInt().toShort()
                        state.onUserClosedCameraManually = (state.onSystemChangedTypeCameraTimeoutFaceInference.code
                                + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.onUserClosedCameraManually)
                    state.onSystemChangedTypeCameraTimeoutFaceInference = state.onUserClosedCameraManually
                    state.AcessoBioListener++
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Installs the keys and the byte table that decode reads. The initializer calls it before
         * any decode runs.
         */
        @JvmStatic
        internal fun encoded() {
            indexKey = -1008015590
            lengthKey = 1884809991
            builderKey = 356441974
            encodedBytes = byteArrayOf(-29, -28, 47, -6, -64, -25, -3, -48, -21, -12, -10, 98, 127, 104, -7, 14, -72, 103, -3, -4, -6, -96, -72, 97)
        }
    }

    /**
     * Replaces the three collaborators and then builds a session from them. Returns this so calls
     * can be chained; the built session itself is not returned.
     */
    fun initLoggerPlugin(
        cameraCallback: onCreateContextMenu,
        bioListener: insertTvStatus,
        broadcastListener: sendStickyOrderedBroadcastAsUser
    ): LoggerPluginFactory {
        // Shared counters are advanced modulo 128. askPermissionIndex feeds the parity check below
        // and the next update in buildSession.
        val i = askPermissionIndex + 99
        bioManagerIndex = i % 128
        this.cameraCallback = cameraCallback
        this.bioListener = bioListener
        this.broadcaster = broadcastListener
        // This must follow the three assignments, since buildSession reads the fields they set.
        buildSession()
        val i2 = bioManagerIndex + 25
        askPermissionIndex = i2 % 128
        if (i2 % 2 != 0) {
            (null as Array<Any>?)!!.size
            return this
        }
        return this
    }

    /**
     * Assembles the theme, the document handler, the location-based signal source, the navigator
     * and the selfie handler. These are passed to the session builder together with a fresh
     * UnicoCheckException.
     */
    private fun buildSession(): hashCode {
        // The cache directory is taken from the context here and passed to the security SDK later
        // in this method.
        val cacheDir = getExternalCacheDir(context).onErrorAcessoBio()
        val sessionBuilder = hashCode.onSystemChangedTypeCameraTimeoutFaceInference
        component6()
        val filesDir = getFilesDir.onUserClosedCameraManually() as getFilesDir
        // The navigator is built from the context, the current cameraCallback, and a manager
        // derived from the files directory.
        val navigatorCallback: navigateUpTo = component6.onErrorAcessoBio(
            context,
            cameraCallback,
            getContentTransitionManager(filesDir)
        )

        // bioListener is wrapped here, so the listener given to initLoggerPlugin is the one the
        // document handler uses.
        val securitySdkHandler = SelfieXActivity(bioListener) as getColorIconTakePictureButton
        val document = getColorBackgroundBottomDocument(securitySdkHandler)

        val pointLength = PointF.length(0.0F, 0.0F)
        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val serviceName = arrayOfNulls<Any>(1)
        // Decodes the name that is passed to getSystemService. The result must be a
        // LocationManager, or the cast that follows throws.
        decode(
            1279456181 - Color.blue(0),
            (101 - (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1)).toByte(),
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 27).toShort(),
            ExpandableListView.getPackedPositionChild(0L) - 86,
            -1701393339 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
            serviceName
        )
        // The non-null assertion throws NullPointerException if the context returns no service for
        // that name.
        val systemService = context.getSystemService((serviceName[0] as String).intern())!!
        val locationManager = systemService as LocationManager
        // The geocoder follows the device's default locale at the moment the session is built.
        val geocoder = Geocoder(context, Locale.getDefault())
        val audioRouter = valueOf(locationManager, geocoder) as callSuccess
        val popupError = CameraXBaseActivity(audioRouter) as getColorBackgroundButtonPopupError
        val signalSource = getColorSilhouetteError(popupError)
        val theme = start()

        val maxVolume = AudioTrack.getMaxVolume()
        val sdkKey = arrayOfNulls<Any>(1)
        // Decodes the key string passed to the security SDK constructor below.
        decode(
            1279456189 - Color.argb(0, 0, 0, 0),
            (-60 - View.combineMeasuredStates(0, 0)).toByte(),
            (-109 - (if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1)).toShort(),
            -87 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            -1701393342 - KeyEvent.normalizeMetaState(0),
            sdkKey
        )
        // Receives the context, the external cache directory and the decoded key.
        val securitySdk = UnicoSecuritySDK(context, cacheDir, (sdkKey[0] as String).intern())
        val selfie = iAcessoBioSelfie(securitySdk) as onErrorSelfie

        // The assembled components are passed positionally, so their order must match the
        // parameter order of start$default.
        val session = sessionBuilder.onSystemChangedTypeCameraTimeoutFaceInference(
            `start$default`(
                null,
                theme,
                document,
                signalSource,
                navigatorCallback,
                UnicoCheckException(),
                selfie,
                1,
                null
            )
        )
        // Advances the shared counter once more before returning the built session.
        val i6 = askPermissionIndex + 73
        bioManagerIndex = i6 % 128
        return session
    }
}
