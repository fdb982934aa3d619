/*
 * Assembles a `DefaultCaptureService` by creating some collaborators directly and resolving the
 * rest from `ServiceRegistry` and `ModuleRegistry`. Any missing registration fails with a
 * `NotImplementedError` that names the missing type. Four lazy holders give one secure storage,
 * in-memory store, remote data source and settings repository per `CaptureServices` instance, and
 * every builder method draws on them. The companion object and `PreferencesDecoder` turn encoded
 * character data into strings through methods found by reflection and cached in `MethodCache`;
 * these strings are the error suffix, the public `label` and the shared-preferences file name.
 * Static counters `callIndex` and `callTurn` are shared by all instances and stepped modulo 128 on
 * most calls.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlinx.coroutines.Dispatchers
import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * `context` feeds the token provider, the settings source and the shared preferences.
 * `captureManagerFactory` is registered on each `createCaptureService` call, and the nullable
 * `captureManager` goes to the service unchanged. `captureServicesFactoryServices` is only read
 * back through `referrerOf`.
 */
class CaptureServices(
    private val context: Context,
    private val captureManagerFactory: CaptureManagerFactory,
    private val captureManager: CaptureManager?,
    private val captureServicesFactoryServices: OutputProviderFactory,
) {
    /**
     * Runs `createSecureStorage` on the first `getSecurity` call; Kotlin's default `lazy` is
     * synchronized, so the storage is built once per instance. The `PreferencesDecoder` counters
     * it updates stay in 0..127 because of the `% 128`.
     */
    private val security: Lazy<SecureStorage> = lazy {
        val turn = PreferencesDecoder.callTurn + 5
        PreferencesDecoder.callIndex = turn % 128
        val storage = createSecureStorage()
        val next = PreferencesDecoder.callTurn + 85
        PreferencesDecoder.callIndex = next % 128
        storage
    }

    /**
     * The same store instance reaches the prediction repository, the initialization validator and
     * the final service, so all three see the same captured data.
     */
    private val captureServicesFactory: Lazy<InMemoryCaptureStore> = lazy { InMemoryCaptureStore() }
    /**
     * One `RemoteDataSource` is shared by `RemoteCaptureRepository` and `RemotePredictApi` through
     * `getMenuFactory`.
     */
    private val menuFactory: Lazy<RemoteDataSource> = lazy {
        // The `dispatch` selectors here sum to 0, so `dispatch` takes the `referrerOf` branch and
        // returns `captureServicesFactoryServices`; its `create(context)` result is the executor's
        // third argument.
        RemoteDataSource(
            DefaultRequestExecutor(
                TokenProvider(contextOf(this)),
                NetworkClient(),
                (dispatch(arrayOf<Any?>(this), -1993943094, 1993943094, System.currentTimeMillis().toInt())
                    as OutputProviderFactory)
                    .create(contextOf(this)),
            ),
        )
    }
    /**
     * Backs `LocaleSettings` in `createInitializationValidator` with settings read from the
     * `Context`.
     */
    private val scaleTypeFactory: Lazy<SettingsRepository> = lazy {
        SettingsRepository(
            ContextSettingsSource(contextOf(this)),
        )
    }

    /**
     * Registration comes first, then the factory, repository and validator builders, then each
     * registry lookup in a fixed order. The first missing service aborts the whole build with a
     * `NotImplementedError`, so nothing partial is returned.
     */
    fun createCaptureService(): CaptureService {
        // Decoded once and appended to the simple class name in every `NotImplementedError` below,
        // so each message starts with the type that could not be resolved.
        val suffix = decodeString(
            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
            View.combineMeasuredStates(0, 0) + 87,
            (ViewConfiguration.getPressedStateDuration() shr 16) + 28,
        )
        // Initialized before any registry lookup, so a `NotImplementedError` thrown below happens
        // after reporting is set up.
        ErrorReporter.initialize()
        ((ServiceRegistry.resolve(CaptureManagerRegistry::class)
            ?: throw NotImplementedError(CaptureManagerRegistry::class.simpleName + suffix)) as CaptureManagerRegistry)
            .register(captureManagerFactory)
        // These three builders touch the lazy holders, so the remote data source, store and
        // settings repository exist by the time the handlers are resolved.
        val idCaptureFactory = createIdCaptureFactory()
        val predictionRepository = createPredictionRepository()
        val initializationValidator = createInitializationValidator()
        // The selectors sum to 1, which makes `dispatch` build a new `DefaultSessionHandler`;
        // `createSessionHandler` does the same.
        val sessionHandler = dispatch(
            arrayOf<Any?>(),
            -1445203710,
            1445203711,
            System.currentTimeMillis().toInt(),
        ) as SessionHandler
        val selfieHandler = (ServiceRegistry.resolve(SelfieHandler::class)
            ?: throw NotImplementedError(SelfieHandler::class.simpleName + suffix)) as SelfieHandler
        val documentHandler = (ServiceRegistry.resolve(DocumentHandler::class)
            ?: throw NotImplementedError(DocumentHandler::class.simpleName + suffix)) as DocumentHandler
        val resultHandler = (ServiceRegistry.resolve(ResultHandler::class)
            ?: throw NotImplementedError(ResultHandler::class.simpleName + suffix)) as ResultHandler
        // Groups the three resolved handlers into one argument for the service.
        val handlers = CaptureHandlers(selfieHandler, documentHandler, resultHandler)
        val store = getCaptureServicesFactory()
        val uiController = (ServiceRegistry.resolve(UiController::class)
            ?: throw NotImplementedError(UiController::class.simpleName + suffix)) as UiController
        val loadingController = (ServiceRegistry.resolve(LoadingController::class)
            ?: throw NotImplementedError(LoadingController::class.simpleName + suffix)) as LoadingController
        val menuPresenter = (ServiceRegistry.resolve(MenuPresenter::class)
            ?: throw NotImplementedError(MenuPresenter::class.simpleName + suffix)) as MenuPresenter
        val textInputListener = (ServiceRegistry.resolve(TextInputListener::class)
            ?: throw NotImplementedError(TextInputListener::class.simpleName + suffix)) as TextInputListener
        // `getSecurity` returns the same lazy instance both times, so the state reader and the
        // mask configurator share one `SecureStorage`.
        val stateReader = StoredStateReader(getSecurity())
        val storage = getSecurity()
        val layoutConfig = (ServiceRegistry.resolve(LayoutConfig::class)
            ?: throw NotImplementedError(LayoutConfig::class.simpleName + suffix)) as LayoutConfig
        // Passed empty; `MaskConfigurator` receives it as a read-only `List`.
        val listeners: List<ResultListener> = ArrayList()
        val configurator = MaskConfigurator(storage, layoutConfig, listeners)
        // Builds the layout chain: the transition manager drives the animator, and the notifier
        // combines the animator with a shared `FaceRectHolder`.
        val transitionManager = FrameTransitionManager()
        val animator = LayoutAnimator(transitionManager)
        val faceRect = FaceRectHolder()
        val notifier = PivotNotifier(animator, faceRect)
        // This lookup and the `PictureCapturer` lookup go to `ModuleRegistry`; every other lookup
        // in this method uses `ServiceRegistry`.
        val insets = (ModuleRegistry.resolve(InsetsProvider::class)
            ?: throw NotImplementedError(InsetsProvider::class.simpleName + suffix)) as InsetsProvider
        // Frames flow from `ImageProcessor` (notifier plus insets) through `FrameScheduler` and
        // `PictureSource` into `CropPipeline`; `PayloadBuilder` wraps the pipeline.
        val frameProcessor = ImageProcessor(notifier, insets)
        val scheduler = FrameScheduler()
        val pictureCapturer = (ModuleRegistry.resolve(PictureCapturer::class)
            ?: throw NotImplementedError(PictureCapturer::class.simpleName + suffix)) as PictureCapturer
        val pictureSource = PictureSource(pictureCapturer)
        val pipeline = CropPipeline(frameProcessor, scheduler, pictureSource)
        val payload = PayloadBuilder(pipeline)
        val styleProvider = (ServiceRegistry.resolve(StyleProvider::class)
            ?: throw NotImplementedError(StyleProvider::class.simpleName + suffix)) as StyleProvider
        val meteringPointProvider = (ServiceRegistry.resolve(MeteringPointProvider::class)
            ?: throw NotImplementedError(MeteringPointProvider::class.simpleName + suffix)) as MeteringPointProvider
        val errorPopupStyle = (ServiceRegistry.resolve(ErrorPopupStyle::class)
            ?: throw NotImplementedError(ErrorPopupStyle::class.simpleName + suffix)) as ErrorPopupStyle
        val designInformation = (ServiceRegistry.resolve(DesignInformation::class)
            ?: throw NotImplementedError(DesignInformation::class.simpleName + suffix)) as DesignInformation
        // Argument order must match the `DefaultCaptureService` constructor. `captureManager` may
        // be null here.
        return DefaultCaptureService(
            store,
            idCaptureFactory,
            predictionRepository,
            initializationValidator,
            sessionHandler,
            handlers,
            configurator,
            uiController,
            loadingController,
            menuPresenter,
            textInputListener,
            stateReader,
            payload,
            styleProvider,
            meteringPointProvider,
            errorPopupStyle,
            designInformation,
            captureManager,
        )
    }

    /**
     * Steps the static counters around the lazy read, for example callTurn 1 gives callIndex (1 +
     * 109) % 128 = 110.
     */
    private fun getMenuFactory(): RemoteDataSource {
        val turn = callTurn + 109
        callIndex = turn % 128
        val value = menuFactory.value
        val next = callTurn + 65
        callIndex = next % 128
        return value
    }

    /**
     * Reads the lazy settings repository after stepping callIndex to (callTurn + 13) % 128.
     */
    private fun getScaleTypeFactory(): SettingsRepository {
        val turn = callTurn + 13
        callIndex = turn % 128
        val value = scaleTypeFactory.value
        if (turn % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Returns the shared `InMemoryCaptureStore`, creating it on first use.
     */
    private fun getCaptureServicesFactory(): InMemoryCaptureStore {
        val index = callIndex + 27
        callTurn = index % 128
        val value = captureServicesFactory.value
        val next = callIndex + 61
        callTurn = next % 128
        if (next % 2 == 0) {
            val unused = 49 / 0
        }
        return value
    }

    /**
     * Returns the shared `SecureStorage`; the first call triggers `createSecureStorage` through
     * the lazy holder.
     */
    private fun getSecurity(): SecureStorage {
        val index = callIndex + 121
        callTurn = index % 128
        val value = security.value
        val next = callIndex + 17
        callTurn = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Combines a remote repository over the shared data source with a `DocumentValidator` from
     * `ServiceRegistry`; a missing validator throws before any factory is built.
     */
    private fun createIdCaptureFactory(): IdCaptureFactory {
        val repository = RemoteCaptureRepository(getMenuFactory())
        val validator = ServiceRegistry.resolve(DocumentValidator::class)
            ?: throw NotImplementedError(
                DocumentValidator::class.simpleName + decodeString(
                    TextUtils.getTrimmedLength("").toChar(),
                    87 - (ViewConfiguration.getTapTimeout() shr 16),
                    28 - View.MeasureSpec.getSize(0),
                ),
            )
        return DefaultIdCaptureFactory(repository, validator as DocumentValidator)
    }

    /**
     * Reads from the shared store and the remote predict API, with `Dispatchers.IO` passed as the
     * repository's coroutine dispatcher.
     */
    private fun createPredictionRepository(): PredictionRepository {
        val repository = DefaultPredictionRepository(
            getCaptureServicesFactory(),
            RemotePredictApi(getMenuFactory()),
            Dispatchers.IO,
        )
        val index = callIndex + 61
        callTurn = index % 128
        return repository
    }

    /**
     * Pairs the shared store with locale settings read from the lazy settings repository.
     */
    private fun createInitializationValidator(): InitializationValidator {
        val validator = DefaultInitializationValidator(
            getCaptureServicesFactory(),
            LocaleSettings(getScaleTypeFactory()),
        )
        val turn = callTurn + 115
        callIndex = turn % 128
        return validator
    }

    /**
     * Opens private-mode `SharedPreferences` under a name produced by `PreferencesDecoder.decode`,
     * then wraps them in `SharedPreferencesStore` and `SecureStorage`.
     */
    private fun createSecureStorage(): SecureStorage {
        val context = contextOf(this)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val out = arrayOfNulls<Any>(1)
        // The offset is the sign of the elapsed realtime: 1 when positive, 0 at zero, -1 if
        // negative.
        PreferencesDecoder.decode(
            "",
            if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1,
            out,
        )
        // `MODE_PRIVATE` keeps the file readable only by the app. `intern` returns the canonical
        // copy of the decoded name.
        val sharedPreferences = context.getSharedPreferences((out[0] as String).intern(), Context.MODE_PRIVATE)
        val storage = SecureStorage(SharedPreferencesStore(sharedPreferences))
        val turn = PreferencesDecoder.callTurn + 7
        PreferencesDecoder.callIndex = turn % 128
        if (turn % 2 != 0) {
            throw NullPointerException()
        }
        return storage
    }

    /**
     * These fields are static, so the counters and decoded data are shared by every
     * `CaptureServices` instance.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private lateinit var encodedChars: CharArray
        private var charKey = 0L
        private var decodeIndex = 0
        private var decodeTurn = 0
        /**
         * `callIndex` and `callTurn` step each other modulo 128, so they always stay within
         * 0..127.
         */
        private var callIndex = 0
        private var callTurn = 0
        /**
         * Set once during class initialization by `decodeString`; it is public but has no reader
         * in this class.
         */
        lateinit var label: String

        /**
         * `loadEncodedChars` must run before `decodeString`, because decoding reads `encodedChars`
         * and `charKey`.
         */
        init {
            initNameBytes()
            decodeIndex = 0
            decodeTurn = 1
            callIndex = 0
            callTurn = 1
            loadEncodedChars()
            val key = (38710 - Gravity.getAbsoluteGravity(0, 0)).toChar()
            val start = 1540 - TextUtils.getOffsetBefore("", 0)
            val uptimeMillis = SystemClock.uptimeMillis()
            // With a positive uptime the length is 21 - 1 = 20, so the slice starts at 1540 and
            // ends exactly at the 1560-character buffer's end.
            val length = 21 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            label = decodeString(key, start, length)
            val turn = callTurn + 119
            callIndex = turn % 128
        }

        // Several calls share this entry point; the selector values pick the branch.
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            // The selector expression reduces to first + second in 32-bit arithmetic whatever
            // `salt` is. For example, -1993943094 + 1993943094 = 0, which is not 1, so the
            // referrer branch runs, while -1445203710 + 1445203711 = 1 builds the session handler.
            val notSecond = second.inv()
            val notSalt = salt.inv()
            val notFirst = first.inv()
            val neither = (first or second).inv()
            val result: Any?
            if (first * 371 + second * 371 +
                ((notSecond or notSalt).inv() or (notFirst or salt).inv()) * -370 +
                ((salt or notSecond).inv() or (notSalt or notFirst).inv() or neither) * -370 +
                neither * 370 != 1
            ) {
                // `args[0]` must be a `CaptureServices`, or the cast in `referrerOf` throws.
                result = referrerOf(args)
            } else {
                // Each call builds a fresh source, mapper and id provider chain, and only
                // `SessionConfig` comes from the registry.
                val sessionConfig = ServiceRegistry.resolve(SessionConfig::class)
                    ?: throw NotImplementedError(
                        SessionConfig::class.simpleName + decodeString(
                            Color.argb(0, 0, 0, 0).toChar(),
                            87 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            28 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        ),
                    )
                val source = DefaultSessionSource()
                val mapper = DefaultSessionMapper(source)
                val idProvider = DefaultSessionIdProvider(mapper)
                result = DefaultSessionHandler(sessionConfig as SessionConfig, idProvider)
            }
            return result
        }

        /**
         * Lets lazy initializers and builders reach the private `context` through the companion
         * while stepping callTurn.
         */
        fun contextOf(services: CaptureServices): Context {
            val index = callIndex + 49
            callTurn = index % 128
            val context = services.context
            if (index % 2 == 0) {
                throw NullPointerException()
            }
            return context
        }

        /**
         * Same selectors as the menu lazy block, so this returns `captureServicesFactoryServices`.
         */
        fun referrerFor(services: CaptureServices): OutputProviderFactory =
            dispatch(
                arrayOf<Any?>(services),
                -1993943094,
                1993943094,
                System.currentTimeMillis().toInt(),
            ) as OutputProviderFactory

        /**
         * A selector sum of 1 routes `dispatch` to the session-handler branch.
         */
        private fun createSessionHandler(): SessionHandler =
            dispatch(
                arrayOf<Any?>(),
                -1445203710,
                1445203711,
                System.currentTimeMillis().toInt(),
            ) as SessionHandler

        /**
         * Returns the constructor's `captureServicesFactoryServices` field of the passed instance.
         */
        private fun referrerOf(args: Array<Any?>): Any? {
            val services = args[0] as CaptureServices
            val index = callIndex + 95
            callTurn = index % 128
            val referrer = services.captureServicesFactoryServices
            if (index % 2 == 0) {
                val unused = 29 / 0
            }
            return referrer
        }

        /**
         * Wraps `decode` and interns the result, so equal decoded strings share one instance.
         */
        private fun decodeString(key: Char, start: Int, length: Int): String {
            val out = arrayOfNulls<Any>(1)
            decode(key, start, length, out)
            return (out[0] as String).intern()
        }

        // Decodes [length] characters of [encodedChars] starting at [start].
        private fun decode(key: Char, start: Int, length: Int, out: Array<Any?>) {
            // The first pass turns each encoded character into a long through two reflective
            // calls. The second pass narrows those longs to characters.
            val cursor = DecoderCursor()
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val turn = decodeTurn + 49
                decodeIndex = turn % 128
                val position = cursor.position
                val encoded = encodedChars[start + cursor.position]
                val mixed = try {
                    val args = arrayOf<Any?>(encoded.code)
                    // On a cache miss the class is loaded and the method resolved once, then
                    // stored under this key; later calls skip reflection.
                    var method = MethodCache.methods.get(1526814333)
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            51 - KeyEvent.normalizeMetaState(0),
                            867 - Drawable.resolveOpacity(0, 0),
                            (TextUtils.lastIndexOf("", '0', 0) + 30726).toChar(),
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        methodName(first.toShort(), second.toShort(), second, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.methods.put(1526814333, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // `Method.invoke` wraps failures in `InvocationTargetException`, so the cause
                    // is rethrown to surface the underlying error.
                    throw e.cause ?: e
                }
                // The second call receives the transformed value, the character's position, the
                // shared `charKey` and the caller's key.
                val index = cursor.position.toLong()
                val seed = charKey
                val value = try {
                    val args = arrayOf<Any?>(mixed, index, seed, key.code)
                    var method = MethodCache.methods.get(790308448)
                    if (method == null) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val type = MethodCache.loadClass(
                            47 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                            644 - TextUtils.indexOf("", '0'),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(first.toShort(), second.toShort(), second, name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        MethodCache.methods.put(790308448, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Uses `position`, captured before the reflective step, so the value lands in the
                // slot it was computed for.
                values[position] = value
                // Nothing else in the loop changes `cursor.position`, so this call must advance it
                // or the loop never ends.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = MethodCache.methods.get(-1779552714)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val first = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 54
                        val second = 52 - KeyEvent.normalizeMetaState(0)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = (MethodCache.loadClass(
                            first,
                            second,
                            ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 16896)
                                .toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = decodeTurn + 85
                decodeIndex = next % 128
            }
            // The second pass resets the cursor and advances it through the same cached method as
            // the first.
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                // `toInt().toChar()` keeps only the low 16 bits of each long value.
                chars[cursor.position] = values[cursor.position].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = MethodCache.methods.get(-1779552714)
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            55 - (ViewConfiguration.getTouchSlop() shr 8),
                            52 - (ViewConfiguration.getTapTimeout() shr 16),
                            (16897 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The output goes back through the array, and `decodeString` reads `out[0]`.
            out[0] = String(chars)
        }

        /**
         * Fills the 1560-character table and `charKey` that `decode` reads; `init` calls it before
         * the first decode.
         */
        internal fun loadEncodedChars() {
            val chars = CharArray(1560)
            ByteBuffer.wrap("".toByteArray(charset(""))).asCharBuffer().get(chars, 0, 1560)
            encodedChars = chars
            charKey = 924336892610106338L
        }

        // Builds a reflective method name from [nameBytes].
        private fun methodName(first: Short, second: Short, third: Byte, out: Array<Any?>) {
            // The result has 1 - 2 * second bytes and the loop stops when `index` reaches `last`.
            // With second 0 it writes one byte and returns before reading `bytes`.
            val doubled = second * 2
            var position = 4 - third * 2
            var value = 101 - first * 4
            val bytes = nameBytes
            // A positive `second` would make the size zero or negative, so callers pass 0 here.
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            if (bytes == null) {
                value += last
                position++
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += bytes!![position]
                position++
            }
        }

        /**
         * Called first in `init`, before any `methodName` call reads `nameBytes`.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 36
        }
    }

    // Decodes the name of the shared preferences backing the secure storage.
    private object PreferencesDecoder {
        /**
         * Keeps its own name table, counters and key, separate from the companion's.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeIndex = 0
        private var decodeTurn = 0
        var callIndex = 0
        var callTurn = 0
        private var key = 0L

        /**
         * Kotlin runs this on first access to the object, so `key` is set before `decode` reads
         * it.
         */
        init {
            initNameBytes()
            decodeIndex = 0
            decodeTurn = 1
            callIndex = 0
            callTurn = 1
            key = -2622694613884992980L
        }

        /**
         * With a non-null `encoded`, its characters go to `DecoderState.decode` together with
         * `offset`. The first four characters of that result are treated as a header.
         */
        fun decode(encoded: String?, offset: Int, out: Array<Any?>) {
            val turn = decodeIndex + 123
            var index = turn % 128
            decodeTurn = index
            if (turn % 2 == 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (encoded != null) {
                index += 123
                decodeIndex = index % 128
                if (index % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            // `key` is combined with a fixed constant before the expansion; `decode` never changes
            // `key`.
            val state = DecoderState()
            val decoded = DecoderState.decode(key xor 0xC6DF1A4DD63D7407UL.toLong(), chars, offset)
            // Processing starts at index 4, and `state.offset` counts from 0 for the first
            // character after the header.
            state.index = 4
            while (state.index < decoded.size) {
                state.offset = state.index - 4
                val position = state.index
                // Each character is XORed with the header character at index % 4, so header
                // positions 0..3 repeat across the body.
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val shift = state.offset.toLong()
                val seed = key
                val value = try {
                    val args = arrayOf<Any?>(mixed, shift, seed)
                    var method = MethodCache.methods.get(-1754741379)
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            44 - TextUtils.getTrimmedLength(""),
                            Process.getGidForName("") + 721,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(first.toShort(), second, (second - 1).toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                        )
                        MethodCache.methods.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writes the result back in place; later iterations only read the header and their
                // own slot.
                decoded[position] = value
                // `state.index` is advanced only through this reflective call, so it must move
                // forward or the loop never ends.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = MethodCache.methods.get(1104599672)
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            28 - KeyEvent.getDeadChar(0, 0),
                            2277 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        methodName(first.toShort(), second, second, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(1104599672, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four header characters. For example, a 24-character result yields a
            // 20-character name.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /**
         * Builds `third * 3 + 1` bytes, subtracting successive `nameBytes` entries from a start
         * value of 106 - second * 4, and decodes them as ISO-8859-1.
         */
        private fun methodName(first: Short, second: Byte, third: Byte, out: Array<Any?>) {
            var position = 4 - first * 4
            var value = 106 - second * 4
            val last = third * 3
            val bytes = nameBytes
            // With third 0 the array holds one byte, and the loop returns before reading `bytes`.
            val result = ByteArray(last + 1)
            var index: Int
            if (bytes == null) {
                index = 0
                value = position + -last
                position++
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val next = bytes!![position]
                index++
                value += -next
                position++
            }
        }

        /**
         * Runs from `init` before any `decode` call, so `methodName` never sees an unset table on
         * the paths shown.
         */
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 240
        }
    }
}
