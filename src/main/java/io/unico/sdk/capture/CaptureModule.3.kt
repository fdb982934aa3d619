/*
 * Builds a capture component from shared services and this module's context, and offers it as a
 * factory registered under CaptureModule::class. createLoader returns a ModuleLoader whose block
 * registers that factory with ServiceLocator; when the factory runs it installs the data sources
 * passed to createLoader, then calls buildComponent, which hands the module to the static
 * createComponent. createComponent fetches AnalyzerEngine, TrackingService, ConfigService and
 * ConfigRepository from ServiceLocator and throws NotImplementedError as soon as one is missing.
 * It chains data sources, repositories and use cases into a CaptureDependencies for
 * CaptureComponent.initialize. The companion's decodeChars, decodeString and decodeName build
 * error-message suffixes, a system-service name and reflective method names from key fields, which
 * initNameTable and initKeys must set before any decoding runs.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.LocationManager
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale

/**
 * Holds the Context and the two data sources that createComponent reads through args[0]; both
 * fields start from defaults and are replaced only inside the factory registered by createLoader.
 */
class CaptureModule(private val context: Context) {
    /**
     * The default is built from this module's own context; createComponent wraps whatever instance
     * is here at build time in ContextRepositoryImpl.
     */
    private var contextDataSource: ContextDataSource = ContextDataSourceImpl(context)

    /**
     * This is the default local source; like contextDataSource, the registered factory overwrites
     * it before the component is built.
     */
    private var localDataSource: LocalDataSource = LocalDataSourceImpl()

    /**
     * The data sources passed in are not stored here. The loader's block captures them, and they
     * reach this module only when the factory that block registers is run, so calling createLoader
     * alone leaves the defaults in place.
     */
    fun createLoader(contextDataSource: ContextDataSource, localDataSource: LocalDataSource): ModuleLoader {
        val parity = 2 % 2
        // The counter update is kept in 0..127 by % 128. With callStepState at 1 after the
        // companion init, step is 114, so callStepCounter becomes 114.
        val step = callStepState + 113
        callStepCounter = step % 128
        val stepParity = step % 2
        val loader = ModuleLoader {
            val loaderParity = 2 % 2
            // The factory stores the data sources on this module before building the component.
            ServiceLocator.register(CaptureModule::class) {
                // Both fields are assigned before buildComponent because createComponent reads
                // contextDataSource from the module it receives; building first would wrap the
                // previous source.
                this.contextDataSource = contextDataSource
                this.localDataSource = localDataSource
                buildComponent()
            }
            // This update runs only when the loader's block executes, which is separate from the
            // update made when createLoader itself runs.
            val loaderStep = callStepState + 67
            callStepCounter = loaderStep % 128
            val loaderStepParity = loaderStep % 2
        }
        val endStep = callStepState + 47
        callStepCounter = endStep % 128
        val endParity = endStep % 2
        return loader
    }

    private fun buildComponent(): CaptureComponent {
        // this is wrapped in a one-element array because createComponent takes the module from
        // args[0]; its Any result is cast back to CaptureComponent here.
        return createComponent(arrayOf(this), -228973461, 228973461, System.identityHashCode(this)) as CaptureComponent
    }

    companion object {
        /**
         * decodeName walks this byte table when it builds reflective method names. initNameTable
         * sets it, so that call must come before any decoding.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed: Int = 0
        /**
         * These keys go to the reflective helpers: lengthKey to the count helper in decodeString,
         * charKey to the per-char helper in decodeChars, indexKey to the index arithmetic and
         * firstCharKey to the first-char helper.
         */
        private var lengthKey: Int = 0
        private var charKey: Int = 0
        private var indexKey: Int = 0
        private var firstCharKey: Int = 0
        /**
         * decodeString reads encodedBytes whenever it is non-null and falls back to encodedShorts
         * otherwise; in that case encodedShorts must be non-null or its !! throws.
         */
        private var encodedShorts: ShortArray? = null
        private var encodedBytes: ByteArray? = null
        /**
         * There are two counter pairs, each set as (other + constant) % 128. With non-negative
         * inputs each stays in 0..127, and the parity of the sum chooses a branch in decodeChars
         * and decodeString.
         */
        private var decodeStepCounter: Int = 0
        private var decodeStepState: Int = 0
        private var callStepCounter: Int = 0
        private var callStepState: Int = 0

        /**
         * Set once, in the companion init, from decodeChars output; reading it before the
         * companion is initialised throws UninitializedPropertyAccessException.
         */
        lateinit var label: String

        /**
         * initNameTable runs first because decodeChars builds method names through decodeName,
         * which reads methodNameBytes. initKeys must finish before decodeChars because it reads
         * charKey.
         */
        init {
            initNameTable()
            decodeStepCounter = 0
            decodeStepState = 1
            callStepCounter = 0
            callStepState = 1
            initKeys()
            // For any key-repeat delay below 65536, the shift gives 0 and rotation is 11.
            // Color.rgb(0, 0, 0) is -16777216, so offset is 265. resolveOpacity(0, 0) returns 0,
            // so length is 16.
            val rotation = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 11
            val offset = Color.rgb(0, 0, 0) + 16777481
            val length = 16 - Drawable.resolveOpacity(0, 0)
            val out = arrayOfNulls<Any>(1)
            // decodeChars writes its String into out[0] rather than returning it.
            decodeChars(rotation, "", offset, false, length, out)
            label = (out[0] as String).intern()
            // After the reset above, callStepCounter is 0, so callStepState becomes 37.
            val step = callStepCounter + 37
            callStepState = step % 128
            val stepParity = step % 2
        }

        /**
         * Only args[0] is read, as the CaptureModule whose context and contextDataSource feed the
         * build. The checks run in a fixed order: AnalyzerEngine, then TrackingService, then
         * ConfigService, then ConfigRepository. The first null throws, so the services that come
         * later are not checked.
         */
        @JvmStatic
        fun createComponent(args: Array<Any?>, key: Int, mask: Int, identity: Int): Any {
            val module = args[0] as CaptureModule
            val component = CaptureComponent
            AnalyzerFactory()
            val moduleContext = module.context
            val engine = ServiceLocator.get(AnalyzerEngine::class)
            // If no engine is registered, the call fails before any repository is built. The
            // message is the class's simple name followed by a suffix from decodeString.
            if (engine == null) {
                val name = AnalyzerEngine::class.simpleName
                // Each argument is a constant adjusted by a platform call. getAbsoluteGravity(0,
                // 0) returns 0, so the mask is -101, and getBitsPerPixel(0) returns -1, so
                // nameLength is -70.
                val nameMask = (Gravity.getAbsoluteGravity(0, 0) - 101).toByte()
                val nameSeed = -410674453 - (ViewConfiguration.getTapTimeout() shr 16)
                val nameStart = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1905645722
                val nameLength = -71 - ImageFormat.getBitsPerPixel(0)
                val nameDelta = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) - 21).toShort()
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameMask, nameSeed, nameStart, nameLength, nameDelta, nameOut)
                throw NotImplementedError(name + (nameOut[0] as String).intern())
            }
            // Default analyzer settings are wrapped in a provider and passed with the engine and
            // context to AnalyzerFactory.create.
            val settings = AnalyzerSettings.Default()
            val analyzer = AnalyzerFactory.create(moduleContext, engine as AnalyzerEngine,
                AnalyzerSettingsProvider(settings))
            // The repository is built from the module's current contextDataSource, the one
            // installed by the factory when that path was taken.
            val contextRepository = ContextRepositoryImpl(module.contextDataSource)
            val contextUseCase = ContextUseCase(contextRepository)
            val serviceContext = module.context
            // Each sign test maps a float to 1, 0 or -1 before the constant is applied.
            // getMinVolume returns 0.0f, so serviceMask is -64.
            val minVolume = AudioTrack.getMinVolume()
            val serviceMask = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 64).toByte()
            val serviceSeed = -410674377 - TextUtils.getOffsetAfter("", 0)
            val serviceStart = -1905645695 - View.combineMeasuredStates(0, 0)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val serviceLength = -90 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
            val serviceDelta = (Drawable.resolveOpacity(0, 0) - 80).toShort()
            val serviceOut = arrayOfNulls<Any>(1)
            decodeString(serviceMask, serviceSeed, serviceStart, serviceLength, serviceDelta, serviceOut)
            // The decoded text selects the system service. The result is cast to LocationManager,
            // so a null or a service of another type fails here with an exception.
            val locationManager = serviceContext.getSystemService((serviceOut[0] as String).intern()) as LocationManager
            val geocoderContext = module.context
            // The Geocoder is built with the default locale read at this moment.
            val locale = Locale.getDefault()
            val geocoder = Geocoder(geocoderContext, locale)
            // Location data flows through data source, repository and use case. This chain is
            // built before TrackingService is checked, so a missing tracking service still costs
            // the service lookup and the Geocoder construction.
            val locationDataSource = LocationDataSourceImpl(locationManager, geocoder)
            val locationRepository = LocationRepositoryImpl(locationDataSource)
            val locationUseCase = LocationUseCase(locationRepository)
            val trackingService = ServiceLocator.get(TrackingService::class)
            if (trackingService == null) {
                val name = TrackingService::class.simpleName
                // elapsedRealtime is positive on a running device, so compareTo(0L) gives 1 and
                // nameMask is -101.
                val nameMask = (-100 - SystemClock.elapsedRealtime().compareTo(0L)).toByte()
                val nameSeed = -410674452 - SystemClock.elapsedRealtime().compareTo(0L)
                val nameStart = View.combineMeasuredStates(0, 0) - 1905645722
                val nameFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val nameLength = (if (nameFraction > 0.0f) 1 else if (nameFraction == 0.0f) 0 else -1) - 70
                val nameDelta = (-22 - TextUtils.indexOf("", '0', 0)).toShort()
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameMask, nameSeed, nameStart, nameLength, nameDelta, nameOut)
                throw NotImplementedError(name + (nameOut[0] as String).intern())
            }
            // Tracking is the only dependency whose use case wraps the located service directly,
            // with no repository in between.
            val trackingUseCase = TrackingUseCase(trackingService as TrackingService)
            val configService = ServiceLocator.get(ConfigService::class)
            if (configService == null) {
                val name = ConfigService::class.simpleName
                val nameMask = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) - 101).toByte()
                val nameSeed = Color.alpha(0) - 410674453
                val nameStart = -1905645722 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                val nameLength = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 70
                val nameDelta = (Process.getGidForName("") - 20).toShort()
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameMask, nameSeed, nameStart, nameLength, nameDelta, nameOut)
                throw NotImplementedError(name + (nameOut[0] as String).intern())
            }
            // This repository wraps the fetched ConfigService and feeds ConfigUseCase. It is a
            // separate object from the ConfigRepository looked up below.
            val configRepository = ConfigRepositoryImpl(configService as ConfigService)
            val configUseCase = ConfigUseCase(configRepository)
            val localConfigUseCase = LocalConfigUseCase()
            // ConfigStateUseCase takes the ConfigRepository registered in ServiceLocator, not the
            // configRepository built above.
            val registeredRepository = ServiceLocator.get(ConfigRepository::class)
            if (registeredRepository == null) {
                val name = ConfigRepository::class.simpleName
                val nameMask = (-101 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()
                val nameSeed = -410674454 - ImageFormat.getBitsPerPixel(0)
                val nameStart = -1905645722 - (ViewConfiguration.getEdgeSlop() shr 16)
                val nameLength = SystemClock.elapsedRealtime().compareTo(0L) - 71
                val nameFloat = TypedValue.complexToFloat(0)
                val nameDelta = (-21 - (if (nameFloat > 0.0f) 1 else if (nameFloat == 0.0f) 0 else -1)).toShort()
                val nameOut = arrayOfNulls<Any>(1)
                decodeString(nameMask, nameSeed, nameStart, nameLength, nameDelta, nameOut)
                throw NotImplementedError(name + (nameOut[0] as String).intern())
            }
            val configStateUseCase = ConfigStateUseCase(registeredRepository as ConfigRepository)
            // All seven use cases and the analyzer are handed over together; whatever initialize
            // returns becomes this method's Any result.
            return component.initialize(
                CaptureDependencies(
                    trackingUseCase = trackingUseCase,
                    contextUseCase = contextUseCase,
                    locationUseCase = locationUseCase,
                    analyzer = analyzer,
                    localConfigUseCase = localConfigUseCase,
                    configUseCase = configUseCase,
                    configStateUseCase = configStateUseCase
                )
            )
        }

        // Decodes an obfuscated character sequence: shifts each char, then optionally rotates and reverses.
        private fun decodeChars(rotation: Int, encoded: String?, offset: Int, reverse: Boolean, length: Int, out: Array<Any?>) {
            val parity = 2 % 2
            val chars: CharArray?
            if (encoded != null) {
                val step = decodeStepCounter + 107
                decodeStepState = step % 128
                if (step % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            // The cursor carries index, current and shift, and it is passed to a reflective
            // helper. The loop below never increments cursor.index itself, so it ends only because
            // the helper invoked at the end of each pass advances the index.
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                cursor.current = chars!![cursor.index]
                // Each char is first shifted by offset; with offset 265, a code of 10 becomes 275
                // before the keyed helper runs.
                result[cursor.index] = (offset + cursor.current.code).toChar()
                val position = cursor.index
                val mixed = result[position]
                val key = charKey
                val decoded: Char
                try {
                    // The static helper is looked up once, with a name built by decodeName, and
                    // cached in ReflectionCache.methods under a fixed int key; later passes skip
                    // the class load and the getMethod call.
                    var method: Any? = ReflectionCache.methods.get(-636811389)
                    if (method == null) {
                        val type = ReflectionCache.loadClass((Process.myPid() shr 22) + 27,
                            2578 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()) as Class<*>
                        val size = methodNameBytes!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, size.toShort(), (size - 4).toByte().toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-636811389, method)
                    }
                    // The helper takes the shifted code and charKey, and the char it returns
                    // replaces the shifted value at the same position.
                    decoded = (method as Method).invoke(null, mixed.code, key) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the helper's own exception.
                    throw e.cause ?: e
                }
                result[position] = decoded
                // The same cached two-Object helper is used to step the cursor in this loop and in
                // the reverse loop below.
                try {
                    var method: Any? = ReflectionCache.methods.get(698798718)
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(packedPosition.compareTo(0L) + 44,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1271,
                            TextUtils.getTrimmedLength("").toChar()) as Class<*>
                        val first: Byte = 0
                        val second = (first + 5).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toShort(), (second - 5).toByte().toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(698798718, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = decodeStepCounter + 55
                decodeStepState = step % 128
                val stepParity = step % 2
            }
            // This is a left rotation by rotation places. With length 5 and shift 2, "abcde"
            // becomes "cdeab". A rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                val step = decodeStepCounter + 47
                decodeStepState = step % 128
                val stepParity = step % 2
                cursor.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // copy's first shift chars move to the tail of result, and the rest move to the
                // front.
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    // This fills the array back to front, so "abc" becomes "cba". As in the first
                    // loop, cursor.index advances only through the helper call.
                    reversed[cursor.index] = result[length - cursor.index - 1]
                    try {
                        var method: Any? = ReflectionCache.methods.get(698798718)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 45,
                                1270 - ImageFormat.getBitsPerPixel(0),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()) as Class<*>
                            val first: Byte = 0
                            val second = (first + 5).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toShort(), (second - 5).toByte().toInt(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(698798718, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // Output goes through out[0], matching the other decoders.
            out[0] = String(result)
        }

        // Decodes an obfuscated string from the encoded byte or short tables.
        private fun decodeString(mask: Byte, seed: Int, start: Int, lengthSeed: Int, delta: Short, out: Array<Any?>) {
            // Output is built in builder. The first char comes from a reflective helper; each
            // later char adds a keyed delta to the char before it, reading table entries from a
            // high index downward.
            val parity = 2 % 2
            val cursor = StringCursor()
            val builder = StringBuilder()
            val key = lengthKey
            var count: Int
            try {
                var method: Any? = ReflectionCache.methods.get(-788997336)
                if (method == null) {
                    val type = ReflectionCache.loadClass(View.MeasureSpec.getSize(0) + 55,
                        1036 - TextUtils.lastIndexOf("", '0', 0),
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()) as Class<*>
                    val first: Byte = 0
                    val second = (first + 2).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toInt(), second.toShort(), (second - 2).toByte().toInt(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(-788997336, method)
                }
                // The count helper derives the number of chars from lengthSeed and lengthKey. A
                // result of -1 means the real count has to be read from a table.
                count = (method as Method).invoke(null, lengthSeed, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // fromTable is 1 when the count came from a table, and it also moves the starting read
            // position up by one further down.
            val fromTable = if (count == -1) 1 else 0
            if (fromTable != 0) {
                // When encodedBytes is set, every byte is passed through a one-int helper into a
                // new array, and the non-null test below then picks the byte path.
                var table = encodedBytes
                if (table != null) {
                    val step = decodeStepCounter + 87
                    decodeStepState = step % 128
                    val stepParity = step % 2
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = table[index]
                        val decodedValue: Byte
                        try {
                            var method: Any? = ReflectionCache.methods.get(1731179746)
                            if (method == null) {
                                val first = TextUtils.indexOf("", '0') + 29
                                val complexFloat = TypedValue.complexToFloat(0)
                                val type = ReflectionCache.loadClass(first,
                                    2688 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                                val nameFirst: Byte = 0
                                val nameSecond = (nameFirst + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameFirst.toInt(), nameSecond.toShort(), (nameSecond - 1).toByte().toInt(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1731179746, method)
                            }
                            decodedValue = (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedValue
                    }
                    table = decoded
                }
                if (table != null) {
                    val step = decodeStepState + 35
                    decodeStepCounter = step % 128
                    val decodedCount: Int
                    // Step parity chooses between two formulas. Both read encodedBytes at an index
                    // that the helper derives from start and indexKey.
                    if (step % 2 != 0) {
                        val source = encodedBytes
                        val indexKeyValue = indexKey
                        val index: Int
                        try {
                            var method: Any? = ReflectionCache.methods.get(-788997336)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(55 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    1037 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    Color.alpha(0).toChar()) as Class<*>
                                val first: Byte = 0
                                val second = (first + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toShort(), (second - 2).toByte().toInt(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-788997336, method)
                            }
                            index = (method as Method).invoke(null, start, indexKeyValue) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedCount = (source!![index] + 8897870049279436861L).toInt().toByte() /
                            (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                    } else {
                        val source = encodedBytes
                        val indexKeyValue = indexKey
                        val index: Int
                        try {
                            var method: Any? = ReflectionCache.methods.get(-788997336)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(54 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    1037 - TextUtils.indexOf("", ""),
                                    (TextUtils.lastIndexOf("", '0') + 1).toChar()) as Class<*>
                                val first: Byte = 0
                                val second = (first + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toShort(), (second - 2).toByte().toInt(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-788997336, method)
                            }
                            index = (method as Method).invoke(null, start, indexKeyValue) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedCount = (source!![index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte() +
                            (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                    }
                    // The count is narrowed to a signed byte, so it can only fall in -128..127.
                    count = decodedCount.toByte().toInt()
                } else {
                    // With no byte table, the count comes from encodedShorts at start plus the
                    // adjusted indexKey, narrowed to a signed short.
                    count = ((encodedShorts!![start + (indexKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()].toLong()
                        xor 0x7b7b95aab8e3683dL).toInt().toShort() +
                        (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips decoding, and the result is the empty builder.
            if (count > 0) {
                val step = decodeStepCounter + 85
                decodeStepState = step % 128
                val stepParity = step % 2
                // The read position starts at the top of the entry's span and moves down by one
                // per char through post-decrement.
                cursor.position = start + count - 2 + (indexKey.toLong() xor 0x7b7b95aab8e3683dL).toInt() + fromTable
                val firstKey = firstCharKey
                val appended: Any?
                try {
                    var method: Any? = ReflectionCache.methods.get(-1387297828)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0) + 29,
                            (ViewConfiguration.getTouchSlop() shr 8) + 3029,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 32616).toChar()) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toShort(), second.toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        ReflectionCache.methods.put(-1387297828, method)
                    }
                    // The helper gets the cursor, seed, firstCharKey and builder and returns a
                    // StringBuilder; the char appended to it is whatever cursor.current holds
                    // after the call.
                    appended = (method as Method).invoke(null, cursor, seed, firstKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(cursor.current)
                // previous carries the last char forward, because every later char is computed
                // relative to it.
                cursor.previous = cursor.current
                // Only whether encodedBytes is null matters after this block: the loop reads
                // encodedBytes or encodedShorts directly and applies the xor itself.
                var table = encodedBytes
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    val tableStep = decodeStepCounter + 35
                    decodeStepState = tableStep % 128
                    if (tableStep % 2 == 0) {
                        val quotient = 2 / 3
                    }
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes = if (table != null) 1 else 0
                // The loop runs count - 1 times because the first char has already been appended,
                // so the result has count chars.
                cursor.count = 1
                while (cursor.count < count) {
                    if (useBytes != 1) {
                        val value = (encodedShorts!![cursor.position--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                        // next = previous + ((value + delta) narrowed xor mask). With previous 'A'
                        // (65), value 3, delta -1 and mask 0, this gives 65 + 2 = 67.
                        cursor.current = (cursor.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                        val loopStep = decodeStepState + 79
                        decodeStepCounter = loopStep % 128
                        val loopParity = loopStep % 2
                    } else {
                        // The byte path uses the same rule, but the sum is narrowed to a byte
                        // instead of a short.
                        val value = (encodedBytes!![cursor.position--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                        cursor.current = (cursor.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.count++
                }
            }
            // The result is written to out[0]; when count was not positive, it is whatever the
            // builder holds, which is empty.
            out[0] = builder.toString()
        }

        /**
         * These keys are read by decodeChars and decodeString, so they must be set before either
         * runs; the companion init calls this before its own decodeChars call.
         */
        internal fun initKeys() {
            firstCharKey = -1600582392
            lengthKey = -1193056161
            indexKey = -914968265
            encodedBytes = byteArrayOf()
            charKey = -1870008669
        }

        // Builds the name of a reflectively invoked decoding method.
        private fun decodeName(length: Int, seed: Short, offset: Int, out: Array<Any?>) {
            // Each output byte is a running sum that starts at seed + 103 and adds one table byte
            // per step from index onward.
            val bytes = methodNameBytes
            // The result has length * 4 + 1 bytes, and the loop stops after writing position last.
            val last = length * 4
            var value = seed + 103
            var index = 4 - offset * 4
            val result = ByteArray(last + 1)
            var position: Int
            // With no table, value and index are adjusted once; any length above 0 then reaches
            // bytes!! and throws.
            if (bytes == null) {
                value += index
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                // value is an Int, so only its low eight bits are kept in each byte and sums wrap
                // per byte.
                result[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned code, so the
                    // name has exactly last + 1 chars.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = bytes!![index] + value
                index++
            }
        }

        /**
         * Sets the table read by decodeName; the companion init calls this before initKeys and
         * before the first decodeChars call.
         */
        internal fun initNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 227
        }
    }
}
