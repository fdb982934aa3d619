/*
 * Runs a capture screen that tints a loading view from intent extras, reads a session token and
 * starts one of two flows chosen by a boolean extra: a face-scan processor with encryption,
 * prediction hints and liveness data, or an integrations capture. Either flow reports through a
 * CaptureCallbacks stored statically in the companion, which startCapture sets before it launches
 * the activity with extras taken from a CaptureConfig. Extra keys are built at runtime by
 * decodeKey and decodeExtraKey from companion tables, using methods found by reflection and cached
 * in ReflectionCache by integer key. startCapture must run first: every report goes through
 * callbacks?., so with no handle set, results are silently dropped.
 */
package io.unico.liveness.jalvolia

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.privora.acessobio_android.R
import com.jalvolia.sdk.JalvoLiaSessionResult

import io.unico.sdk.capture.CaptureCallbacks
import io.unico.sdk.capture.CaptureFaceScanProcessor
import io.unico.sdk.capture.CaptureConfig
import io.unico.sdk.capture.CaptureResult
import io.unico.sdk.capture.CharDecodeState
import io.unico.sdk.capture.EncryptionCallback
import io.unico.sdk.capture.EncryptionRequest
import io.unico.sdk.capture.IntegrationsCapture
import io.unico.sdk.capture.LivenessData
import io.unico.sdk.capture.LocaleProvider
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SelfieSetup
import io.unico.sdk.capture.SessionResultMapper

import java.lang.reflect.Method

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Each instance keeps at most one handler, because startSession assigns either textExtractor or
 * integrationsHandler, never both.
 */
class JalvoLiaActivity : AppCompatActivity() {

    /**
     * Assigned only on the non-flag branch of startSession and never cleared in this class.
     */
    private var integrationsHandler: IntegrationsCapture? = null
    /**
     * Set on the flag branch of startSession and cleared by both liveness result handlers, so a
     * later onActivityResult finds it null and does not report a second time.
     */
    private var textExtractor: CaptureFaceScanProcessor? = null

    /**
     * Created on first use, which happens only when the flag branch of startSession passes it to
     * the processor.
     */
    private val selfieSetup: SelfieSetup by lazy {
        SelfieSetup()
    }

    /**
     * Also lazy, so the integrations path never builds a LocaleProvider.
     */
    private val localeProvider: LocaleProvider by lazy {
        LocaleProvider()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jalvolia)
        // The loading view is coloured before the token is read, so the screen is styled even when
        // readSessionArg reports an error and finishes at once.
        showLoading()

        val sessionToken = readSessionArg()
        if (sessionToken != null) {
            // A null token means readSessionArg has already reported an error and called finish,
            // so no session is started.
            startSession(sessionToken)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // callbacks lives in the companion and outlives this instance, so the host is told each
        // time an instance is destroyed.
        callbacks?.onActivityDestroyed()
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("super.onActivityResult(requestCode, resultCode, data)"),
    )
    /**
     * Any returned activity result, whatever its request or result code, is treated as liveness
     * success while textExtractor is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Copied to a local so the null check gives a smart cast; the second read through the
        // field works because nothing clears it between the two reads.
        val textExtractor = this.textExtractor
        if (textExtractor != null) {
            onCaptureLivenessSuccess(textExtractor.getLastResult(), this.textExtractor?.createResult())
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, and the elvis covers missing extras, so both
     * cases yield 0.
     */
    private fun sessionCloseKey(): Int =
        intent.extras?.getInt(
            decodeKey(
                View.MeasureSpec.getMode(0).toByte(),
                View.MeasureSpec.getMode(0) + 381604702,
                2069637051 - (ViewConfiguration.getTapTimeout() shr 16),
                (ViewConfiguration.getWindowTouchSlop() shr 8) - 90,
                (TextUtils.indexOf("", '0', 0) + 1).toShort(),
            ).intern(),
        ) ?: 0

    /**
     * Thin accessors that hand the lazy instances to startSession, forcing their creation there.
     */
    private fun callbacksSetup() = selfieSetup

    private fun localeSetup() = localeProvider

    /**
     * Sets the loading background and the progress bar tint from two Int extras, each falling back
     * to a colour resource id when its extra is absent.
     */
    private fun showLoading() {
        findViewById<RelativeLayout>(R.id.unico_loading_capture).setBackgroundColor(
            dispatchColor(
                decodeKey(
                    (ImageFormat.getBitsPerPixel(0) + 1).toByte(),
                    381604691 - TextUtils.indexOf("", "", 0, 0),
                    2069637002 - ((Process.getThreadPriority(0) + 20) shr 6),
                    -86 - TextUtils.indexOf("", "", 0, 0),
                    (1 - signOf(AudioTrack.getMaxVolume())).toShort(),
                ).intern(),
                R.color.jalvoliaColorBackground,
            ),
        )
        findViewById<ProgressBar>(R.id.unico_progressBar_capture).indeterminateTintList =
            ColorStateList.valueOf(
                dispatchColor(
                    decodeKey(
                        (-1 - Process.getGidForName("")).toByte(),
                        381604705 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        2069637064 - AndroidCharacter.getMirror('0').code,
                        (ViewConfiguration.getWindowTouchSlop() shr 8) - 85,
                        signOf(TypedValue.complexToFloat(0)).toShort(),
                    ).intern(),
                    R.color.jalvoliaColorProgressBarCapture,
                ),
            )
    }

    /**
     * The default is returned both when the intent has no extras and when the key is absent from
     * them.
     */
    private fun dispatchColor(key: String, default: Int): Int = intent.extras?.getInt(key, default) ?: default

    /**
     * One string extra acts as a gate. If it is non-empty, the value of a second, separately keyed
     * string extra is returned, and that value may itself be null.
     */
    private fun readSessionArg(): String? {
        val sessionToken: String? = intent.extras?.getString(
            decodeKey(
                (signOf(ViewConfiguration.getScrollFriction()) - 1).toByte(),
                381604707 + signOf(ViewConfiguration.getZoomControlsTimeout()),
                2069637032 + TextUtils.indexOf("", '0', 0, 0),
                -89 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                Gravity.getAbsoluteGravity(0, 0).toShort(),
            ).intern(),
        )
        if (!sessionToken.isNullOrEmpty()) {
            return intent.extras?.getString(
                decodeKey(
                    View.MeasureSpec.getSize(0).toByte(),
                    Color.red(0) + 381604708,
                    2069637031 - (KeyEvent.getMaxKeyCode() shr 16),
                    -88 - signOf(ViewConfiguration.getScrollFriction()),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toShort(),
                ).intern(),
            )
        }
        // No finish lambda is passed here; the activity finishes right after the error code is
        // reported, whatever the host does.
        callbacks?.onResult(CaptureResult.Code(CAPTURE_ERROR_CODE), null)
        finish()
        return null
    }

    /**
     * Which branch runs is decided by hasFlag. The flag branch also reads the close key, the lazy
     * setup objects and an optional string extra that becomes empty when absent.
     */
    private fun startSession(sessionToken: String) {
        if (hasFlag()) {
            val closeKey = sessionCloseKey()
            val setup = callbacksSetup()
            val locales = localeSetup()
            val captureExtra = intent.getStringExtra(
                decodeKey(
                    Color.blue(0).toByte(),
                    381604708 - Drawable.resolveOpacity(0, 0),
                    (ViewConfiguration.getTapTimeout() shr 16) + 2069636997,
                    ExpandableListView.getPackedPositionGroup(0L) - 95,
                    TextUtils.getOffsetAfter("", 0).toShort(),
                ).intern(),
            ).orEmpty()
            textExtractor =
                CaptureFaceScanProcessor(
                    sessionToken,
                    this,
                    setup,
                    closeKey,
                    { data -> getEncryptedCallback(data) },
                    ::onCaptureLivenessError,
                    ::onPredictCallback,
                    ::onCaptureLivenessSuccess,
                    locales,
                    captureExtra,
                )
        } else {
            // This branch passes only the token, the activity and the two integrations handlers.
            integrationsHandler = IntegrationsCapture(
                sessionToken,
                this,
                ::onCaptureIntegrationsSuccess,
                ::onCaptureIntegrationsError,
            )
        }
    }

    /**
     * Returns false when the intent has no extras; Bundle.getBoolean also returns false when the
     * key is missing.
     */
    private fun hasFlag(): Boolean {
        intent.extras?.let {
            return it.getBoolean(
                decodeKey(
                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toByte(),
                    381604697 - TextUtils.lastIndexOf("", '0'),
                    2069637042 - View.MeasureSpec.getMode(0),
                    -16777307 - Color.rgb(0, 0, 0),
                    TextUtils.getOffsetAfter("", 0).toShort(),
                ).intern(),
            )
        } ?: return false
    }

    /**
     * Suspends until the host calls onEncrypted, and a null selfie resumes with an empty string.
     * If callbacks is null, requestEncryption is never called and the coroutine stays suspended
     * until it is cancelled.
     */
    private suspend fun getEncryptedCallback(data: EncryptionRequest): String =
        suspendCancellableCoroutine { cont ->
            callbacks?.requestEncryption(
                data,
                object : EncryptionCallback {
                    override fun onEncrypted(selfie: String?) {
                        // The host must call onEncrypted at most once, because resuming a
                        // continuation twice throws IllegalStateException.
                        cont.resume(selfie.orEmpty())
                    }
                },
            )
        }

    private fun onPredictCallback(hint: Boolean) {
        // Forwards the processor's hint to the host unchanged.
        callbacks?.onPredict(hint)
    }

    private fun onCaptureLivenessError(error: CaptureResult) {
        // Cleared before reporting, so an onActivityResult that arrives later does not also report
        // success.
        textExtractor = null
        // finish is handed to onResult as a trailing lambda rather than called here, so the
        // activity closes only when the host runs that lambda.
        callbacks?.onResult(error, null) { finish() }
    }

    private fun onCaptureIntegrationsSuccess(entity: JalvoLiaSessionResult) {
        // Uses a fresh mapper for every result and passes no liveness data on the integrations
        // path.
        callbacks?.onResult(SessionResultMapper().map(entity), null) { finish() }
    }

    private fun onCaptureIntegrationsError() {
        // Reports the same fixed error code that readSessionArg uses when the token is missing.
        callbacks?.onResult(CaptureResult.Code(CAPTURE_ERROR_CODE), null) { finish() }
    }

    /**
     * The entity may be null here, since onActivityResult passes whatever getLastResult returns,
     * and memory is whatever createResult returns.
     */
    private fun onCaptureLivenessSuccess(
        entity: JalvoLiaSessionResult?,
        memory: LivenessData?,
    ) {
        textExtractor = null
        callbacks?.onResult(SessionResultMapper().map(entity), memory) { finish() }
    }

    companion object {

        /**
         * Sent both when the session token is missing and when the integrations capture fails.
         */
        private const val CAPTURE_ERROR_CODE = 11

        /**
         * XOR mask applied to table entries and to decodeShift and decodeOffset before decodeKey
         * uses them.
         */
        private const val DECODE_MASK = 0x7b7b95aab8e3683dL

        /**
         * Static handle shared by every instance. startCapture replaces it, and no code here
         * resets it.
         */
        private var callbacks: CaptureCallbacks? = null

        /**
         * Read by decodeLookupName; a null table changes that function's starting value.
         */
        private val lookupNameTable: ByteArray? = byteArrayOf()
        private val decodeSeed = 1369589042
        private val decodeOffset = -1193056168
        private val decodeShift = 1010872390
        /**
         * Whether this is null decides whether decodeKey reads bytes or entries of shortTable.
         */
        private val byteTable: ByteArray? = byteArrayOf()
        private val shortTable: ShortArray? = null

        private val extraLookupNameTable: ByteArray? = byteArrayOf()
        /**
         * A constant true, so decodeExtraKey always takes its byte-source branch and returns from
         * it.
         */
        private val useByteSource = true
        private val useCharSource = true
        private val charTable: CharArray? = charArrayOf()
        private val charSeed = 224901041

        /**
         * Computed once when the companion is initialised; an exception thrown in decodeKey here
         * surfaces as ExceptionInInitializerError the first time the companion is touched.
         */
        private val KEY_CAPTURE_EXTRA: String = decodeKey(
            View.MeasureSpec.getMode(0).toByte(),
            381604708 - signOf(ExpandableListView.getPackedPositionForGroup(0)),
            2069636997 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 95,
            View.resolveSizeAndState(0, 0, 0).toShort(),
        ).intern()

        private val KEY_LIVENESS_MODE: String = decodeKey(
            (-1 - MotionEvent.axisFromString("")).toByte(),
            (ViewConfiguration.getTapTimeout() shr 16) + 381604698,
            (ViewConfiguration.getPressedStateDuration() shr 16) + 2069637042,
            TextUtils.indexOf("", '0') - 90,
            signOf(PointF.length(0.0f, 0.0f)).toShort(),
        ).intern()

        private val KEY_SESSION_CLOSE: String = decodeKey(
            View.resolveSizeAndState(0, 0, 0).toByte(),
            381604701 - TextUtils.indexOf("", '0'),
            View.MeasureSpec.getMode(0) + 2069637051,
            -91 - ImageFormat.getBitsPerPixel(0),
            (-16777216 - Color.rgb(0, 0, 0)).toShort(),
        ).intern()

        private val KEY_PROGRESS_BAR_COLOR: String = decodeKey(
            (ViewConfiguration.getScrollBarSize() shr 8).toByte(),
            KeyEvent.keyCodeFromString("") + 381604705,
            2069637016 - Drawable.resolveOpacity(0, 0),
            -84 - signOf(ViewConfiguration.getScrollFriction()),
            signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)).toShort(),
        ).intern()

        private val KEY_BACKGROUND_COLOR: String = decodeKey(
            signOf(PointF.length(0.0f, 0.0f)).toByte(),
            381604691 - TextUtils.getOffsetAfter("", 0),
            2069637003 - signOf(SystemClock.elapsedRealtimeNanos()),
            -86 - View.MeasureSpec.getMode(0),
            (signOf(ExpandableListView.getPackedPositionForChild(0, 0)) + 1).toShort(),
        ).intern()

        private val KEY_SESSION_TOKEN: String = decodeKey(
            (signOf(SystemClock.elapsedRealtime()) - 1).toByte(),
            381604709 - signOf(Process.getElapsedCpuTime()),
            TextUtils.getCapsMode("", 0, 0) + 2069637031,
            (ViewConfiguration.getPressedStateDuration() shr 16) - 89,
            (Color.rgb(0, 0, 0) + 16777216).toShort(),
        ).intern()

        /**
         * Stores the callbacks handle, then launches the activity with seven extras: the flag, the
         * close key, a string produced by CaptureConfig.dispatch, the session token, the session
         * key and two colours read from the config.
         */
        fun startCapture(
            context: Context,
            hasFlag: Boolean,
            sessionCloseKey: Int,
            TextTransformation: CaptureConfig,
            handle: CaptureCallbacks,
        ) {
            // Assigned before startActivity so the new instance finds the handle when its onCreate
            // reports; an earlier handle is replaced.
            callbacks = handle
            val intent =
                Intent(context, JalvoLiaActivity::class.java).apply {
                    putExtra(
                        decodeExtraKey(null, 128 - signOf(ViewConfiguration.getGlobalActionKeyTimeout()), null, "")
                            .intern(),
                        hasFlag,
                    )
                    putExtra(
                        decodeExtraKey(null, signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 127, null, "")
                            .intern(),
                        sessionCloseKey,
                    )
                    // The dispatch result is cast to String, so a call that returns another type
                    // throws ClassCastException here.
                    putExtra(
                        decodeExtraKey(null, 127 - signOf(TypedValue.complexToFloat(0)), null, "").intern(),
                        CaptureConfig.dispatch(
                            arrayOf<Any?>(TextTransformation),
                            -780245554,
                            780245554,
                            System.identityHashCode(TextTransformation),
                        ) as String,
                    )
                    putExtra(
                        decodeExtraKey(null, MotionEvent.axisFromString("") + 128, null, "").intern(),
                        TextTransformation.getSessionToken(),
                    )
                    putExtra(
                        decodeExtraKey(null, 127 - (ViewConfiguration.getTapTimeout() shr 16), null, "").intern(),
                        TextTransformation.getSessionKey(),
                    )
                    putExtra(
                        decodeExtraKey(null, 127 - (ViewConfiguration.getScrollDefaultDelay() shr 16), null, "")
                            .intern(),
                        TextTransformation.getLoadingColor(),
                    )
                    putExtra(
                        decodeExtraKey(null, 127 - signOf(TypedValue.complexToFloat(0)), null, "").intern(),
                        TextTransformation.getProgressColor(),
                    )
                }
            // No FLAG_ACTIVITY_NEW_TASK is added, and Android rejects such a start from a
            // non-Activity context, so callers must pass an Activity.
            context.startActivity(intent)
        }

        /**
         * Returns -1, 0 or 1; for example signOf(5L) is 1 and signOf(0L) is 0.
         */
        private fun signOf(value: Long): Int = if (value > 0L) 1 else if (value == 0L) 0 else -1

        /**
         * NaN fails both comparisons and gives -1, as it does in the Double overload.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Rethrows the cause of a failed reflective call instead of its wrapper.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps a thrown exception in InvocationTargetException, whose cause
                // is what surfaces; an exception with no cause is rethrown unchanged.
                throw e.cause ?: e
            }

        /**
         * The integer key alone selects the cache entry, so call sites sharing a key, such as the
         * two that use -788997336, get whichever Method was resolved first. resolve runs only on a
         * cache miss.
         */
        private inline fun lookupMethod(key: Int, resolve: () -> Method): Method {
            var method = ReflectionCache.methodCache[key]
            if (method == null) {
                method = resolve()
                ReflectionCache.methodCache[key] = method
            }
            return method as Method
        }

        // Decodes an obfuscated intent extra key read by the activity.
        private fun decodeKey(mask: Byte, seed: Int, start: Int, lengthKey: Int, salt: Short): String {
            // The state carries the read index, the current character and the previous character
            // between the reflective call and the loop below.
            val state = CharDecodeState()
            val builder = StringBuilder()
            val offsetKey = decodeOffset
            // The length comes from a static method found by reflection and called with lengthKey
            // and decodeOffset.
            var length: Int = unwrapping {
                lookupMethod(-788997336) {
                    (ReflectionCache.loadClass(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 55,
                        1037 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                    ) as Class<*>).getMethod(
                        decodeLookupName(0, 0, 2),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                }.invoke(null, lengthKey, offsetKey) as Int
            }
            // A length of -1 is the only result that reads the length from a table; extraStep also
            // moves the start index up by one later.
            val extraStep = if (length == -1) 1 else 0
            if (extraStep != 0) {
                var table = byteTable
                // When byteTable is non-null, table stays non-null after mapping, which picks the
                // byte-table branch below.
                if (table != null) {
                    val size = table.size
                    val mapped = ByteArray(size)
                    for (index in 0 until size) {
                        val value = table[index]
                        mapped[index] = unwrapping {
                            lookupMethod(1731179746) {
                                (ReflectionCache.loadClass(
                                    28 - View.MeasureSpec.getMode(0),
                                    2688 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    View.getDefaultSize(0, 0).toChar(),
                                ) as Class<*>).getMethod(decodeLookupName(0, 0, 1), Int::class.javaPrimitiveType)
                            }.invoke(null, value.toInt()) as Byte
                        }
                    }
                    table = mapped
                }
                if (table != null) {
                    val sourceTable = byteTable
                    val shiftKey = decodeShift
                    val position: Int = unwrapping {
                        lookupMethod(-788997336) {
                            (ReflectionCache.loadClass(
                                signOf(ViewConfiguration.getScrollFriction()) + 54,
                                MotionEvent.axisFromString("") + 1038,
                                (-1 - Process.getGidForName("")).toChar(),
                            ) as Class<*>).getMethod(
                                decodeLookupName(0, 0, 2),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                        }.invoke(null, start, shiftKey) as Int
                    }
                    // The entry at the reflectively computed position and the offset are both
                    // unmasked before adding, and the sum is narrowed to a byte, so the length
                    // falls between -128 and 127.
                    length = ((sourceTable!![position].toLong() xor DECODE_MASK).toInt().toByte() +
                        (decodeOffset.toLong() xor DECODE_MASK).toInt()).toByte().toInt()
                } else {
                    // Same sum as the byte branch, but narrowed to a short, so this length can
                    // exceed 127.
                    length = ((shortTable!![start + (decodeShift.toLong() xor DECODE_MASK).toInt()].toLong() xor
                        DECODE_MASK).toInt().toShort() +
                        (decodeOffset.toLong() xor DECODE_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or below skips decoding, and an empty string is returned.
            if (length > 0) {
                // Reading starts at the far end of the table and moves backwards, because the loop
                // below post-decrements state.index.
                state.index = start + length - 2 + (decodeShift.toLong() xor DECODE_MASK).toInt() + extraStep
                val seedValue = decodeSeed
                // This reflective call must set state.current, since that character is appended as
                // the first of the result; the call returns the same builder.
                val target = unwrapping {
                    lookupMethod(-1387297828) {
                        (ReflectionCache.loadClass(
                            29 - signOf(ViewConfiguration.getScrollFriction()),
                            3028 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (TextUtils.indexOf("", "") + 32616).toChar(),
                        ) as Class<*>).getMethod(
                            decodeLookupName(0, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                        )
                    }.invoke(null, state, seed, seedValue, builder)
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val mapped = ByteArray(size)
                    for (index in 0 until size) {
                        mapped[index] = (table[index].toLong() xor DECODE_MASK).toInt().toByte()
                    }
                    table = mapped
                }
                // 0 selects byteTable and 1 selects shortTable. Both branches read from the
                // original tables and not from the mapped copy.
                val useShortTable = if (table != null) 0 else 1
                state.position = 1
                // Each later character equals the previous one plus ((entry + salt) narrowed, then
                // xor mask). For example, previous 'A' (65) with a narrowed sum of 3 and mask 1
                // gives 65 + (3 xor 1) = 67, 'C', so the result holds length characters in all.
                while (state.position < length) {
                    if (useShortTable == 0) {
                        val value = (byteTable!![state.index--].toLong() xor DECODE_MASK).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + salt).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor DECODE_MASK).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + salt).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            return builder.toString()
        }

        /**
         * Builds an ISO-8859-1 string of 1 - 3 * sizeKey bytes. The first byte is the starting
         * value, and each later byte adds the next lookupNameTable entry to the one before it.
         */
        private fun decodeLookupName(sizeKey: Byte, offsetKey: Short, valueKey: Int): String {
            val size = 1 - sizeKey * 3
            var index = 3 - offsetKey * 2
            val table = lookupNameTable
            var value = valueKey + 103
            val bytes = ByteArray(size)
            var position = 0
            if (table == null) {
                // Without a table, the start is index plus size instead of valueKey plus 103.
                value = index + size
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == size) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![index]
                position = next
            }
        }

        // Decodes an obfuscated intent extra key written when starting the activity.
        private fun decodeExtraKey(codes: IntArray?, shift: Int, chars: String?, bytes: String?): String {
            // The string is encoded with the charset named by the second argument; String.getBytes
            // throws UnsupportedEncodingException for a name it does not know.
            val byteSource: ByteArray? =
                if (bytes != null) (bytes as java.lang.String).getBytes("") else null
            val charSource: CharArray? = chars?.toCharArray()
            val state = CharDecodeState()
            var table = charTable
            // Every charTable entry is passed through a reflectively resolved method before it is
            // used as the lookup table for output characters.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val value = table[index]
                    mapped[index] = unwrapping {
                        lookupMethod(1989253885) {
                            (ReflectionCache.loadClass(
                                27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 2440,
                                KeyEvent.getDeadChar(0, 0).toChar(),
                            ) as Class<*>).getMethod(decodeExtraLookupName(0, 0, 2), Int::class.javaPrimitiveType)
                        }.invoke(null, value.code) as Char
                    }
                }
                table = mapped
            }
            val seedValue = charSeed
            // One key, derived from charSeed by reflection, is subtracted from every output
            // character.
            val key: Int = unwrapping {
                lookupMethod(2121126195) {
                    (ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0') + 60,
                        1722 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (1 - signOf(SystemClock.elapsedRealtimeNanos())).toChar(),
                    ) as Class<*>).getMethod(decodeExtraLookupName(0, 0, 1), Int::class.javaPrimitiveType)
                }.invoke(null, seedValue) as Int
            }
            // The source is read back to front. Output character i is table[source[length - 1 - i]
            // + shift] minus key; for example, with shift 127 a source byte of 1 selects
            // table[128].
            if (useByteSource) {
                state.length = byteSource!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] =
                        (table!![byteSource[state.length - 1 - state.index] + shift].code - key).toChar()
                    // The loop never changes state.index itself and relies on this reflective
                    // call, which receives the state twice, to advance it; otherwise it would
                    // never end.
                    unwrapping {
                        lookupMethod(-511316555) {
                            (ReflectionCache.loadClass(
                                34 - TextUtils.getCapsMode("", 0, 0),
                                2818 - View.getDefaultSize(0, 0),
                                signOf(ExpandableListView.getPackedPositionForGroup(0)).toChar(),
                            ) as Class<*>).getMethod(
                                decodeExtraLookupName(0, 0, 0),
                                Any::class.java,
                                Any::class.java,
                            )
                        }.invoke(null, state, state)
                    }
                }
                return String(result)
            }
            // Differs from the byte path only in subtracting shift from the source character's
            // code instead of adding it.
            if (useCharSource) {
                state.length = charSource!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] =
                        (table!![charSource[state.length - 1 - state.index].code - shift].code - key).toChar()
                    unwrapping {
                        lookupMethod(-511316555) {
                            (ReflectionCache.loadClass(
                                signOf(Process.getElapsedCpuTime()) + 33,
                                KeyEvent.getModifierMetaStateMask().toByte() + 2819,
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            ) as Class<*>).getMethod(
                                decodeExtraLookupName(0, 0, 0),
                                Any::class.java,
                                Any::class.java,
                            )
                        }.invoke(null, state, state)
                    }
                }
                return String(result)
            }
            // This path advances its own index and needs no reflective call per character.
            state.length = codes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = (table!![codes[state.length - 1 - state.index] - shift].code - key).toChar()
                state.index++
            }
            return String(result)
        }

        /**
         * Builds an ISO-8859-1 string of 4 * sizeKey + 1 bytes. It starts at 111 minus valueKey,
         * and each later byte subtracts the next extraLookupNameTable entry.
         */
        private fun decodeExtraLookupName(sizeKey: Int, offsetKey: Byte, valueKey: Byte): String {
            val table = extraLookupNameTable
            val last = sizeKey * 4
            var index = 3 - offsetKey * 3
            var value = 111 - valueKey
            val bytes = ByteArray(last + 1)
            var position = -1
            if (table == null) {
                // Without a table, the start is lowered by last, which is 0 when sizeKey is 0.
                value += -last
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += -table!![index]
            }
        }
    }
}
