/*
 * Loads capture settings as soon as an instance is built. A coroutine launched on the injected
 * dispatcher runs a feature-gated device inspection, encodes the config's text into a host string,
 * hands that host to a host handler when it contains a decoded marker, and then loads settings.
 * Loading goes through route, which picks a companion body from two integer keys; that body reads
 * local settings when local mode is on and sends a remote request otherwise, with results going to
 * the SettingsListener and failures to the StatusReporter. Literal strings such as the endpoint
 * path and parameter names are built at runtime by decodeString. The companion counters
 * branchIndex and branchState are shared by all instances and rewritten by many methods, and
 * several methods throw depending on their parity.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.onboarding.LocaleTypes
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.reflect.Method

/**
 * Implements CoroutineScope so the launch in init runs with coroutineContext, which resolves to
 * the injected dispatcher; config is only read during construction and is not kept as a property.
 */
class CaptureSettingsLoader(
    config: AcessoBioConfig,
    defaultDispatcher: CoroutineDispatcher,
    private val context: Context,
    private val buildConfig: ValueEncoder,
    private val requestManager: RequestBuilder,
    private val statusReporter: StatusReporter,
    private val applicationValues: LocalSettingsProvider,
    private val captureComponent: CaptureComponent,
    private val dispatcher: SettingsListener,
    private val featureFlags: FeatureFlags,
    private val localeTypes: LocaleTypes
) : CoroutineScope {

    /**
     * Declared before the init block so it is already assigned when init launches the coroutine,
     * since Kotlin runs property initializers and init blocks in source order.
     */
    private val contextualDispatcher = defaultDispatcher

    /**
     * Built on the first call to hostHandler(); Kotlin's default lazy is synchronized, so
     * concurrent first calls share one instance.
     */
    private val hostHandlerLazy: Lazy<HostHandler> = lazy { HostHandler() }

    private val settingsCacheLazy: Lazy<SettingsCache> = lazy { SettingsCache() }

    init {
        // Inspection runs first, then host derivation and the host check, and then loadSettings, a
        // suspend call where the coroutine may pause until the local or remote load resumes it.
        launch(currentDispatcher()) {
            runFeatureCheck()
            // The host comes from config.toString() passed through the injected encoder, so it
            // depends on how AcessoBioConfig formats itself.
            val host = encode(config.toString())
            checkHost(host)
            loadSettings(host, null)
        }
    }

    /**
     * Returns the injected dispatcher through currentDispatcher, bumping branchIndex along the
     * way; launch combines this with its own context argument.
     */
    override val coroutineContext: CoroutineContext
        get() {
            val first = branchState + 23
            branchIndex = first % 128
            val current: CoroutineContext = currentDispatcher()
            val second = branchState + 49
            branchIndex = second % 128
            return current
        }

    /**
     * Both counter writes target branchIndex, so only the second survives; with branchState 1,
     * branchIndex ends as 100.
     */
    private fun currentDispatcher(): CoroutineDispatcher {
        val state = branchState
        val first = state + 33
        branchIndex = first % 128
        val current = contextualDispatcher
        val second = state + 99
        branchIndex = second % 128
        return current
    }

    /**
     * Returns the lazy HostHandler but throws NullPointerException when branchIndex + 17 is even,
     * after the handler has been created; branchIndex 3 gives 20 and throws, while 4 gives 21 and
     * returns.
     */
    private fun hostHandler(): HostHandler {
        val first = branchState + 51
        branchIndex = first % 128
        val value = hostHandlerLazy.value
        val second = branchIndex + 17
        branchState = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Same pattern keyed on branchIndex + 103: with branchIndex 1 the sum is 104, so it throws
     * after the cache exists.
     */
    private fun settingsCache(): SettingsCache {
        val first = branchIndex + 103
        branchState = first % 128
        val value = settingsCacheLazy.value
        if (first % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    // Hands the host to the host handler when it contains the decoded marker.
    private fun checkHost(host: String?) {
        val index = branchIndex
        val first = index + 3
        var step = first % 128
        branchState = step
        // This parity check runs before the null test, so even a null host throws when index + 3
        // is even, for example when index is 1.
        if (first % 2 == 0) {
            throw NullPointerException()
        }
        // For a null host only branchState changes and the handler is never reached.
        if (host != null) {
            step += 107
            branchIndex = step % 128
            val out = arrayOfNulls<Any>(1)
            // Both branches decode a marker with different arguments and require the host to
            // contain it; which branch runs depends on step, that is (index + 3) % 128 + 107.
            if (step % 2 != 0) {
                decodeString(
                    10 ushr ExpandableListView.getPackedPositionType(0L),
                    false,
                    "",
                    View.MeasureSpec.makeMeasureSpec(0, 1) * 26199,
                    android.os.Process.getElapsedCpuTime().compareTo(1L) + 3,
                    out
                )
                if (!host.contains((out[0] as String).intern())) {
                    return
                }
            } else {
                decodeString(
                    ExpandableListView.getPackedPositionType(0L) + 13,
                    true,
                    "",
                    247 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    17 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                    out
                )
                if (!host.contains((out[0] as String).intern())) {
                    return
                }
            }
            // Reached only when the host contains the marker; hostHandler() can itself throw on
            // its own parity check.
            hostHandler().handle()
            val last = branchIndex + 41
            branchState = last % 128
        } else {
            val skipped = index + 87
            branchState = skipped % 128
        }
    }

    /**
     * Wraps the value, which may be null, in EncoderInput with STANDARD mode and returns the
     * encoder's output.
     */
    private fun encode(value: String?): String {
        val encoded = buildConfig.encode(
            EncoderInput(
                value,
                EncoderMode.STANDARD
            )
        )
        val next = branchIndex + 13
        branchState = next % 128
        return encoded
    }

    /**
     * The key and salt sum to 1, so route selects featureCheckEntry; the identity hash does not
     * affect the choice.
     */
    private fun runFeatureCheck() {
        route(arrayOf(this), 2142494529, -2142494528, System.identityHashCode(this))
    }

    /**
     * Hands the raw continuation to route; the key and salt sum to 0, so route falls through to
     * selectSettingsSource, which returns COROUTINE_SUSPENDED to suspend here, or Unit when the
     * chosen load completes at once.
     */
    private suspend fun loadSettings(host: String?, value: String?): Any? =
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            route(
                arrayOf(this, host, value, continuation),
                2012081812,
                -2012081812,
                System.identityHashCode(this)
            )
        }

    /**
     * Passes the value and the current locale type; loaded settings go to the listener and any
     * error is reported as REQUEST_FAILED.
     */
    private suspend fun loadLocalSettings(value: String?) {
        applicationValues.load(value, localeTypes.type, object : LocalSettingsCallback {
            override fun onLoaded(settings: LocalSettings) {
                dispatcher.onLocalSettings(settings)
            }

            override fun onError(error: LocalSettingsError) {
                statusReporter.report(SettingsStatus.REQUEST_FAILED)
            }
        })
        // Runs when load returns, which can be before either callback fires.
        val next = branchIndex + 91
        branchState = next % 128
    }

    /**
     * Builds the request in order: host, path, params, client info. A null result reports
     * EMPTY_RESPONSE, and any Exception, including a ClassCastException from the RemoteSettings
     * cast or one thrown inside decodeString, reports REQUEST_FAILED instead of propagating.
     */
    private suspend fun fetchRemoteSettings(
        host: String?,
        value: String?,
    ) {
        // Without a host no request is built; only MISSING_HOST is reported.
        if (host == null) {
            statusReporter.report(SettingsStatus.MISSING_HOST)
            return
        }
        try {
            val hostRequest = requestManager.withHost(host)
            val pathOut = arrayOfNulls<Any>(1)
            decodeString(
                32 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                false,
                "",
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 238,
                42 - (ViewConfiguration.getPressedStateDuration() shr 16),
                pathOut
            )
            // The path is decoded here rather than read from endpointPath.
            val pathRequest = hostRequest.withPath((pathOut[0] as String).intern())
            // PointF.length(0, 0) is 0, so the conditional yields 0 and the shift passed below is
            // 5.
            val length = PointF.length(0.0f, 0.0f)
            val keyOut = arrayOfNulls<Any>(1)
            decodeString(
                5 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                false,
                "",
                (ViewConfiguration.getTapTimeout() shr 16) + 243,
                12 - (ViewConfiguration.getTapTimeout() shr 16),
                keyOut
            )
            val fixedKey = (keyOut[0] as String).intern()
            val fixedValueOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getEdgeSlop() shr 16) + 6,
                false,
                "",
                (ViewConfiguration.getScrollBarSize() shr 8) + 244,
                MotionEvent.axisFromString("") + 17,
                fixedValueOut
            )
            val fixedValue = (fixedValueOut[0] as String).intern()
            val valueKeyOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 6,
                false,
                "",
                ImageFormat.getBitsPerPixel(0) + 217,
                AndroidCharacter.getMirror('0').code - 42,
                valueKeyOut
            )
            val valueKey = (valueKeyOut[0] as String).intern()
            // The value is sent as given, possibly null; if both decoded keys were equal, the
            // second entry would replace the first in the map.
            val paramsRequest = pathRequest.withParams(
                mutableMapOf(
                    fixedKey to fixedValue,
                    valueKey to value
                )
            )
            // Identifies the calling app by its package name.
            val request = paramsRequest.withClientInfo(
                AppIdentity(
                    context.packageName
                )
            )
            // Any non-null result is cast to RemoteSettings and handed to the listener.
            val result = request.execute(RemoteSettings::class.java)
            if (result != null) {
                dispatcher.onRemoteSettings(result as RemoteSettings)
            } else {
                val next = branchIndex + 61
                branchState = next % 128
                statusReporter.report(SettingsStatus.EMPTY_RESPONSE)
            }
        } catch (e: Exception) {
            statusReporter.report(SettingsStatus.REQUEST_FAILED)
        }
    }

    companion object {
        /**
         * Byte table read by decodeMethodName; initMethodNameBytes sets it before any decode runs.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Second argument of the per-character mixing call in decodeString; initCharKey sets it
         * before the first decode.
         */
        private var charKey = 0

        // Counters driving the inserted parity checks.
        private var decodeIndex = 0
        private var decodeState = 0
        /**
         * Written by both instance and companion methods, shared by every loader in the process,
         * and tested for parity before several throws.
         */
        private var branchIndex = 0
        private var branchState = 0

        /**
         * Filled once by the companion init from decodeString and exposed as Java static fields;
         * checkHost and fetchRemoteSettings decode their own copies instead of reading these.
         */
        @Deprecated("")
        @JvmField
        var hostMarker: String? = null

        @Deprecated("")
        @JvmField
        var valueParamKey: String? = null

        @Deprecated("")
        @JvmField
        var fixedParamValue: String? = null

        @Deprecated("")
        @JvmField
        var fixedParamKey: String? = null

        @Deprecated("")
        @JvmField
        var endpointPath: String? = null

        /**
         * The table and charKey must be set before any decodeString call, and the counters are
         * reset so branchIndex is 0 when the final check runs.
         */
        init {
            initMethodNameBytes()
            decodeIndex = 0
            decodeState = 1
            branchIndex = 0
            branchState = 1
            initCharKey()
            val hostOut = arrayOfNulls<Any>(1)
            decodeString(
                (KeyEvent.getMaxKeyCode() shr 16) + 13,
                true,
                "",
                (ViewConfiguration.getEdgeSlop() shr 16) + 247,
                16 - KeyEvent.getDeadChar(0, 0),
                hostOut
            )
            hostMarker = (hostOut[0] as String).intern()
            val valueKeyOut = arrayOfNulls<Any>(1)
            decodeString(
                5 - TextUtils.lastIndexOf("", '0'),
                false,
                "",
                216 - KeyEvent.normalizeMetaState(0),
                6 - TextUtils.indexOf("", "", 0, 0),
                valueKeyOut
            )
            valueParamKey = (valueKeyOut[0] as String).intern()
            val fixedValueOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getTouchSlop() shr 8) + 6,
                false,
                "",
                TextUtils.lastIndexOf("", '0') + 245,
                16 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                fixedValueOut
            )
            fixedParamValue = (fixedValueOut[0] as String).intern()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val fixedKeyShift = 5 - packedPositionForGroup.compareTo(0L)
            val fixedKeyOffset = TextUtils.indexOf("", '0', 0, 0) + 244
            val fixedKeyLength = SystemClock.elapsedRealtime().compareTo(0L) + 11
            val fixedKeyOut = arrayOfNulls<Any>(1)
            decodeString(fixedKeyShift, false, "", fixedKeyOffset, fixedKeyLength, fixedKeyOut)
            fixedParamKey = (fixedKeyOut[0] as String).intern()
            val pathOut = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.getModifierMetaStateMask().toByte() + 33,
                false,
                "",
                238 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                41 - TextUtils.indexOf("", '0', 0),
                pathOut
            )
            endpointPath = (pathOut[0] as String).intern()
            // decodeString writes only decodeIndex and decodeState, so branchIndex is still 0 and
            // next is 1, and the division below is skipped on this path.
            val next = branchIndex + 1
            branchState = next % 128
            if (next % 2 == 0) {
                val crash = 83 / 0
            }
        }

        // Picks the merged body to run from the two keys and the hash.
        @JvmStatic
        fun route(args: Array<Any?>, key: Int, salt: Int, hash: Int): Any? {
            val notSalt = salt.inv()
            val notHash = hash.inv()
            val mixed = notHash or key
            // Checking each combination of one key bit, salt bit and hash bit shows the weighted
            // terms sum to that key bit plus that salt bit, so selector is key + salt in Int
            // arithmetic and hash has no effect. For example, 2142494529 + -2142494528 = 1 picks
            // featureCheckEntry, and 2012081812 + -2012081812 = 0 falls to selectSettingsSource.
            val selector = key * 1773 + salt * -885 +
                ((key.inv() or notSalt).inv() or (notSalt or hash).inv() or (mixed or salt).inv()) * 886 +
                (key or (salt or notHash).inv()) * -1772 +
                mixed.inv() * 886
            return when (selector) {
                1 -> featureCheckEntry(args)
                2 -> loadSettingsEntry(args)
                3 -> encodeEntry(args)
                else -> selectSettingsSource(args)
            }
        }

        /**
         * Runs encode with the loader and value from args, then throws ArithmeticException when
         * branchState + 83 is odd; branchState 2 gives 85, which throws after encode has run.
         */
        private fun encodeEntry(args: Array<Any?>): Any? {
            val loader = args[0] as CaptureSettingsLoader
            val value = args[1] as String?
            val first = branchIndex + 41
            branchState = first % 128
            val encoded = loader.encode(value)
            val second = branchState + 83
            branchIndex = second % 128
            if (second % 2 != 0) {
                val crash = 48 / 0
            }
            return encoded
        }

        /**
         * Rebuilds args with checked casts and routes with keys summing to 0, which lands in
         * selectSettingsSource; on an even counter it makes that call and then throws
         * NullPointerException, discarding the result.
         */
        private fun loadSettingsEntry(args: Array<Any?>): Any? {
            val loader = args[0] as CaptureSettingsLoader
            val forwarded = arrayOf<Any?>(
                loader,
                args[1] as String?,
                args[2] as String?,
                args[3] as Continuation<*>
            )
            val next = branchIndex + 39
            branchState = next % 128
            val hash = System.identityHashCode(loader)
            if (next % 2 == 0) {
                route(forwarded, 2012081812, -2012081812, hash)
                throw NullPointerException()
            }
            return route(forwarded, 2012081812, -2012081812, hash)
        }

        /**
         * Inspects only when the FeatureFlags type enables DEVICE_INSPECTION, not the loader's
         * featureFlags property; it then throws when branchState + 105 is odd, so branchState 0
         * throws and 1 returns null.
         */
        private fun featureCheckEntry(args: Array<Any?>): Any? {
            if (FeatureFlags.isEnabled(Feature.DEVICE_INSPECTION)) {
                DeviceInspector.inspect()
                val inspected = branchIndex + 103
                branchState = inspected % 128
            }
            val next = branchState + 105
            branchIndex = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return null
        }

        // Loads the settings remotely unless the local source is switched on.
        @Suppress("UNCHECKED_CAST")
        private fun selectSettingsSource(args: Array<Any?>): Any? {
            val loader = args[0] as CaptureSettingsLoader
            val host = args[1] as String?
            val value = args[2] as String?
            val continuation = args[3] as Continuation<Unit>
            // With local mode off, the remote fetch starts in the caller's continuation;
            // COROUTINE_SUSPENDED is passed back unchanged so loadSettings suspends, while Unit
            // means the fetch finished synchronously.
            if (!loader.featureFlags.isLocalModeEnabled()) {
                val result = (suspend { loader.fetchRemoteSettings(host, value) })
                    .startCoroutineUninterceptedOrReturn(continuation)
                if (result === COROUTINE_SUSPENDED) {
                    return result
                }
                val next = branchState + 73
                branchIndex = next % 128
                return Unit
            }
            // On the local path, when branchIndex + 29 is even, for example 1 + 29 = 30, the local
            // load is started and NullPointerException follows whatever it returned.
            val next = branchIndex + 29
            branchState = next % 128
            if (next % 2 == 0) {
                (suspend { loader.loadLocalSettings(value) })
                    .startCoroutineUninterceptedOrReturn(continuation)
                throw NullPointerException()
            }
            val result = (suspend { loader.loadLocalSettings(value) })
                .startCoroutineUninterceptedOrReturn(continuation)
            if (result === COROUTINE_SUSPENDED) {
                return result
            }
            return Unit
        }

        // Shifts each char by the offset, mixes it with the char key through reflection,
        // then rotates and optionally reverses the result.
        private fun decodeString(
            shift: Int,
            reverse: Boolean,
            source: String?,
            offset: Int,
            length: Int,
            out: Array<Any?>
        ) {
            // Output character i is built from source character i, so source needs at least length
            // characters.
            val chars = source?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = chars!![state.index]
                // The offset is added to the character code and the sum is truncated to a 16-bit
                // char.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val current = result[position]
                val key = charKey
                val mixed: Char
                try {
                    // Resolved once and stored in ReflectionCache under a fixed int key, so later
                    // characters and calls skip the class load and the name decode; the target is
                    // a static method taking two ints and returning a char.
                    var method = ReflectionCache.methods[-636811389]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 27,
                            2626 - AndroidCharacter.getMirror('0').code,
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toShort(), b1.toShort(), b1 + 1, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[-636811389] = method
                    }
                    // Combines the offset character with charKey, and the returned char replaces
                    // result[position].
                    mixed = (method as Method).invoke(null, current.code, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // to give callers the original exception type.
                    throw e.cause ?: e
                }
                result[position] = mixed
                try {
                    // A second cached method, taking two objects and called with state twice;
                    // nothing else in the loop body advances state.index, so the loop only moves
                    // forward through this call.
                    var method = ReflectionCache.methods[698798718]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            44 - KeyEvent.normalizeMetaState(0),
                            TextUtils.indexOf("", '0') + 1272,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toShort(), b1.toShort(), b1.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[698798718] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: "abcde" with shift 2 becomes "cdeab"; a shift larger than
            // length makes arraycopy throw IndexOutOfBoundsException.
            if (shift > 0) {
                val next = decodeState + 39
                decodeIndex = next % 128
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Slot i takes result[length - i - 1], and again the index advances only through the
            // reflective call on state.
            if (reverse) {
                val next = decodeIndex + 65
                decodeState = next % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        var method = ReflectionCache.methods[698798718]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 44,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 1271,
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toShort(), b1.toShort(), b1.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[698798718] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Because the reversal reads the already rotated array, rotation is always applied
                // before reversal.
                result = reversed
            }
            // The string is returned through out[0], and callers cast it to String and intern it.
            out[0] = String(result)
        }

        /**
         * A fixed constant that decodeString reads for every character.
         */
        private fun initCharKey() {
            charKey = -1870008693
        }

        // Builds a method name from running sums over the byte table, one byte per char.
        private fun decodeMethodName(start: Short, count: Short, base: Int, out: Array<Any?>) {
            // Every caller passes count 0, so last is 0: the loop writes one byte from value,
            // which is 108 - base, and returns before reading the table, giving a one-character
            // name.
            val last = count * 2
            var index = start + 4
            var value = 108 - base
            val source = methodNameBytes
            val bytes = ByteArray(last + 1)
            var position = 0
            // A null table raises the starting value by last.
            if (source == null) {
                value = last + value
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte is read as unsigned 0 to 255 before widening, so bytes above 127
                    // become chars above 127 rather than negative codes.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value += source!![index]
            }
        }

        /**
         * Must run before the first decodeString, which is why the companion init calls it first.
         */
        private fun initMethodNameBytes() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 182
        }
    }
}
