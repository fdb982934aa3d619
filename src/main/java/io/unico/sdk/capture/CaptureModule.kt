/*
 * Registers the capture SDK's service factories with ServiceLocator and hands the services back in
 * three bundles: CaptureServices, SessionServices and WebServices. initializer returns a
 * ModuleInitializer whose body does the registration, and the *Of methods later look each service
 * up and throw NotImplementedError when one is absent. The suffix of that error message comes from
 * decryptString, which reads cipherTable and cipherKey (set up in init) and calls helper methods
 * found by reflection and cached in MethodCache; decodeName supplies some of those method names
 * from nameBytes. Two pairs of shared counters are updated modulo 128 on most calls, and the
 * parity of each update picks a branch.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import java.nio.ByteBuffer

object CaptureModule {
    /**
     * Filled by initNameBytes during init and read only by decodeName; when it is null, decodeName
     * starts from a different value.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * Passed to the reflective mix helper for every character decryptString produces, so each
     * decoded value depends on it.
     */
    private var cipherKey = 0L
    /**
     * lateinit: decryptString reads it by index, so loadCipherTable has to run first; init
     * guarantees this before any other member can be used.
     */
    private lateinit var cipherTable: CharArray

    // Flow counters; their values only steer branches that are never taken
    private var cipherCounter = 0
    private var cipherSeed = 0
    private var checkCounter = 0
    private var checkSeed = 0

    /**
     * Order matters: the name bytes and counters are set before loadCipherTable runs. Afterwards
     * step is 1 + 87 = 88, so checkCounter becomes 88, and because 88 is even init completes
     * without throwing.
     */
    init {
        initNameBytes()
        cipherCounter = 0
        cipherSeed = 1
        checkCounter = 0
        checkSeed = 1
        loadCipherTable()
        val step = checkSeed + 87
        checkCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun captureServicesDispatch(args: Array<Any?>?, seed: Int, inverseSeed: Int, time: Int): Any {
        // args must be non-null and hold at least one element whose type is CaptureModule or null;
        // otherwise the `!!` or the cast throws before any counter changes.
        val module = args!![0] as CaptureModule?
        val step = checkCounter + 7
        checkSeed = step % 128
        // Any NotImplementedError from buildCaptureServices propagates after checkSeed has already
        // been updated, so the counters can change even when the call fails.
        val services = buildCaptureServices()
        val next = checkCounter + 33
        checkSeed = next % 128
        return services
    }

    @JvmStatic
    fun sessionServicesOf(module: CaptureModule?): SessionServices {
        // With only init's state (checkSeed 1), step is 4, which is even, so the services are
        // built once and returned. On an odd step the services are built first, and any
        // NotImplementedError from that build surfaces before the NullPointerException.
        val step = checkSeed + 3
        checkCounter = step % 128
        if (step % 2 != 0) {
            buildSessionServices()
            throw NullPointerException()
        }
        val services = buildSessionServices()
        val next = checkCounter + 115
        checkSeed = next % 128
        return services
    }

    @JvmStatic
    fun webServicesOf(module: CaptureModule?): WebServices {
        // The services are built before the parity test on next, so an ArithmeticException here is
        // thrown after every lookup has already succeeded. With init's state alone, step 201 gives
        // checkSeed 73 and next 176, which is even, so the call returns normally.
        val step = checkCounter + 113
        checkSeed = step % 128
        val services = buildWebServices()
        val next = checkSeed + 103
        checkCounter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return services
    }

    // Registers the factory of every service this module provides
    private fun registerFactories() {
        // Each entry pairs a KClass with a lambda that constructs a new instance.
        // buildSessionServices also asks for PictureService, CheckStatusService and
        // DiscardSessionService, which are not registered here; unless something else puts them
        // into ServiceLocator, that build throws NotImplementedError.
        val step = checkSeed + 99
        checkCounter = step % 128
        ServiceLocator.register(CheckDataService::class) { CheckDataService() }
        ServiceLocator.register(DocumentResultService::class) { DocumentResultService() }
        ServiceLocator.register(CaptureActionService::class) { CaptureActionService() }
        ServiceLocator.register(WebService::class) { WebService() }
        ServiceLocator.register(ColorFilterService::class) { ColorFilterService() }
        ServiceLocator.register(CaptureCommandService::class) { CaptureCommandService() }
        ServiceLocator.register(ImageStateService::class) { ImageStateService() }
        ServiceLocator.register(SessionDocumentService::class) { SessionDocumentService() }
        ServiceLocator.register(SessionService::class) { SessionService() }
        ServiceLocator.register(StartSessionService::class) { StartSessionService() }
        ServiceLocator.register(LoaderInjectionService::class) { LoaderInjectionService() }
        ServiceLocator.register(RenderService::class) { RenderService() }
        ServiceLocator.register(RetryColorService::class) { RetryColorService() }
        ServiceLocator.register(AutoFitTextureView::class) { AutoFitTextureView() }
        ServiceLocator.register(NavigationService::class) { NavigationService() }
        ServiceLocator.register(SizeService::class) { SizeService() }
        ServiceLocator.register(FadeDurationService::class) { FadeDurationService() }
        ServiceLocator.register(CancelSessionService::class) { CancelSessionService() }
        ServiceLocator.register(PaddingService::class) { PaddingService() }
        ServiceLocator.register(TextFilterService::class) { TextFilterService() }
        ServiceLocator.register(ActionModeService::class) { ActionModeService() }
        // This parity test runs after every factory is registered, so an exception here leaves all
        // the registrations in place.
        val next = checkSeed + 27
        checkCounter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    // Decodes a string from the cipher table through reflectively loaded helpers
    private fun decryptString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // Works in two passes: first it computes a long for each position through the reflective
        // helpers, then it narrows every long to a char. Results go into out[0] rather than a
        // return value.
        try {
            // The loops test state.index but never increment it directly; progress depends on the
            // reflective advance helper, which is given the state object in both argument slots.
            val state = CipherState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val step = cipherCounter + 83
                cipherSeed = step % 128
                // The parity of step picks the direction of the table read. An even step walks
                // backward from offset and an odd step walks forward, so with offset 102 and index
                // 3 the read hits position 99 or 105. Either position must lie between 0 and 1439.
                if (step % 2 == 0) {
                    val position = state.index
                    val source = cipherTable[offset - state.index]
                    // The Method is looked up once through MethodCache.loadClass and decodeName
                    // and then reused from MethodCache.methods under the same int key. Both
                    // branches share these keys, so whichever branch runs first fills the cache
                    // for the other.
                    var charMethod = MethodCache.methods[1526814333]
                    if (charMethod == null) {
                        val owner = MethodCache.loadClass(
                            PointF.length(0.0f, 0.0f).compareTo(0.0f) + 51,
                            867 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (30724 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, nameOut)
                        charMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.methods[1526814333] = charMethod
                    }
                    // The helper takes the table char's code as an int, and its result is cast to
                    // Long, so it must return a boxed long.
                    val charValue = (charMethod as Method).invoke(null, source.code) as Long
                    var mixMethod = MethodCache.methods[790308448]
                    if (mixMethod == null) {
                        val owner = MethodCache.loadClass(
                            47 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            Color.red(0) + 645,
                            TextUtils.indexOf("", "", 0, 0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        mixMethod = owner.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodCache.methods[790308448] = mixMethod
                    }
                    // Each stored value combines the char value, its position, cipherKey and the
                    // key parameter. The same table char can therefore decode differently
                    // depending on where it sits and which key is used.
                    values[position] = (mixMethod as Method).invoke(
                        null, charValue, position.toLong(), cipherKey, key.code
                    ) as Long
                    var advance = MethodCache.methods[-1779552714]
                    if (advance == null) {
                        advance = (MethodCache.loadClass(
                            55 - TextUtils.indexOf("", "", 0, 0),
                            52 - TextUtils.indexOf("", ""),
                            (View.resolveSizeAndState(0, 0, 0) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods[-1779552714] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } else {
                    // This branch mirrors the even branch, but reads forward from offset. It
                    // resolves the same three cached methods through differently written loadClass
                    // arguments.
                    val position = state.index
                    val source = cipherTable[offset + state.index]
                    var charMethod = MethodCache.methods[1526814333]
                    if (charMethod == null) {
                        val owner = MethodCache.loadClass(
                            51 - Color.alpha(0),
                            867 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (30725 - View.MeasureSpec.getSize(0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, nameOut)
                        charMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.methods[1526814333] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, source.code) as Long
                    var mixMethod = MethodCache.methods[790308448]
                    if (mixMethod == null) {
                        val owner = MethodCache.loadClass(
                            47 - Color.green(0),
                            644 - TextUtils.indexOf("", '0'),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        mixMethod = owner.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodCache.methods[790308448] = mixMethod
                    }
                    values[position] = (mixMethod as Method).invoke(
                        null, charValue, position.toLong(), cipherKey, key.code
                    ) as Long
                    var advance = MethodCache.methods[-1779552714]
                    if (advance == null) {
                        advance = (MethodCache.loadClass(
                            55 - (Process.myTid() shr 22),
                            TextUtils.getTrimmedLength("") + 52,
                            (16945 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods[-1779552714] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
            }
            // The second pass advances through the same reflective helper. toInt keeps the low 32
            // bits and toChar keeps the low 16, so for example 0x10041L becomes the char 0x0041.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = cipherSeed + 53
                cipherCounter = step % 128
                chars[state.index] = values[state.index].toInt().toChar()
                var advance = MethodCache.methods[-1779552714]
                if (advance == null) {
                    advance = (MethodCache.loadClass(
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 54,
                        52 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (16897 - View.resolveSizeAndState(0, 0, 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods[-1779552714] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            out[0] = String(chars)
        } catch (e: Throwable) {
            // Method.invoke wraps a helper's exception in InvocationTargetException. Rethrowing
            // the cause lets callers see the helper's own exception, and any other Throwable
            // passes through unchanged.
            throw e.cause ?: e
        }
    }

    @JvmStatic
    fun initializer(context: Context, key: String?): ModuleInitializer {
        val step = checkSeed + 57
        checkCounter = step % 128
        val initializer = ModuleInitializer { registerFactories() }
        val next = checkSeed + 13
        checkCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return initializer
    }

    /**
     * The message suffix is decrypted once, before any lookup, and shared by all five lookups.
     * Lookups run in a fixed order, so the first missing service is the one named in the error.
     */
    private fun buildCaptureServices(): CaptureServices {
        val key = (46313 - TextUtils.getOffsetBefore("", 0)).toChar()
        val offset = (KeyEvent.getMaxKeyCode() shr 16) + 102
        val length = 27 - TextUtils.lastIndexOf("", '0')
        val out = arrayOfNulls<Any>(1)
        decryptString(key, offset, length, out)
        // Interning makes equal decoded suffixes share one String instance.
        val missing = (out[0] as String).intern()
        val command = (ServiceLocator.get(CaptureCommandService::class)
            ?: throw NotImplementedError(CaptureCommandService::class.simpleName + missing)) as CaptureCommandService
        val action = (ServiceLocator.get(CaptureActionService::class)
            ?: throw NotImplementedError(CaptureActionService::class.simpleName + missing)) as CaptureActionService
        val imageState = (ServiceLocator.get(ImageStateService::class)
            ?: throw NotImplementedError(ImageStateService::class.simpleName + missing)) as ImageStateService
        val documentResult = (ServiceLocator.get(DocumentResultService::class)
            ?: throw NotImplementedError(DocumentResultService::class.simpleName + missing)) as DocumentResultService
        val colorFilter = (ServiceLocator.get(ColorFilterService::class)
            ?: throw NotImplementedError(ColorFilterService::class.simpleName + missing)) as ColorFilterService
        return CaptureServices(command, action, imageState, documentResult, colorFilter)
    }

    /**
     * Unlike the other builders, this one decrypts only when the lookup misses, so the common path
     * skips decryptString entirely.
     */
    private fun buildWebServices(): WebServices {
        val webService = ServiceLocator.get(WebService::class)
        if (webService != null) {
            return WebServices(webService as WebService)
        }
        val simpleName = WebService::class.simpleName
        val key = (TextUtils.indexOf("", "") + 46313).toChar()
        val offset = 102 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)
        val length = 28 - View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        decryptString(key, offset, length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    /**
     * Needs all eight services present; the first absent one, in the order below, stops the build
     * with its simple name followed by the decoded suffix.
     */
    private fun buildSessionServices(): SessionServices {
        val key = (TextUtils.indexOf("", "", 0, 0) + 46313).toChar()
        val offset = AudioTrack.getMaxVolume().compareTo(0.0f) + 101
        val length = AndroidCharacter.getMirror('0').code - 20
        val out = arrayOfNulls<Any>(1)
        decryptString(key, offset, length, out)
        val missing = (out[0] as String).intern()
        val sessionService = (ServiceLocator.get(SessionService::class)
            ?: throw NotImplementedError(SessionService::class.simpleName + missing)) as SessionService
        val startSessionService = (ServiceLocator.get(StartSessionService::class)
            ?: throw NotImplementedError(StartSessionService::class.simpleName + missing)) as StartSessionService
        val sessionDocument = (ServiceLocator.get(SessionDocumentService::class)
            ?: throw NotImplementedError(SessionDocumentService::class.simpleName + missing)) as SessionDocumentService
        val checkData = (ServiceLocator.get(CheckDataService::class)
            ?: throw NotImplementedError(CheckDataService::class.simpleName + missing)) as CheckDataService
        val getPicture = (ServiceLocator.get(PictureService::class)
            ?: throw NotImplementedError(PictureService::class.simpleName + missing)) as PictureService
        val checkStatus = (ServiceLocator.get(CheckStatusService::class)
            ?: throw NotImplementedError(CheckStatusService::class.simpleName + missing)) as CheckStatusService
        val cancelSession = (ServiceLocator.get(CancelSessionService::class)
            ?: throw NotImplementedError(CancelSessionService::class.simpleName + missing)) as CancelSessionService
        val discardSession = (ServiceLocator.get(DiscardSessionService::class)
            ?: throw NotImplementedError(DiscardSessionService::class.simpleName + missing)) as DiscardSessionService
        return SessionServices(
            sessionService,
            startSessionService,
            sessionDocument,
            checkData,
            getPicture,
            checkStatus,
            cancelSession,
            discardSession
        )
    }

    @JvmStatic
    internal fun loadCipherTable() {
        // The table is fixed at 1440 chars. Every offset plus or minus index used in decryptString
        // must stay within 0..1439, or an ArrayIndexOutOfBoundsException is thrown and rethrown by
        // its catch.
        val table = CharArray(1440)
        ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(table, 0, 1440)
        cipherTable = table
        // This fixed key feeds every call to the mix helper in decryptString.
        cipherKey = -2849070900818875477L
    }

    @JvmStatic
    fun captureServicesOf(module: CaptureModule?): CaptureServices {
        // Goes through captureServicesDispatch, which only reads the first array element; the
        // current time is truncated to Int, and the result is cast back to CaptureServices.
        return captureServicesDispatch(
            arrayOf<Any?>(module), 140987755, -140987755,
            System.currentTimeMillis().toInt()
        ) as CaptureServices
    }

    // Builds a reflective member name from the name bytes
    private fun decodeName(seedA: Byte, seedB: Byte, size: Int, out: Array<Any?>) {
        // The output holds 1 - 2 * size bytes, so size 0, the value every caller here passes,
        // gives a single byte. Any positive size gives a negative length, and the ByteArray
        // constructor then throws.
        val length = 1 - size * 2
        val source = nameBytes
        // The first byte written comes only from seedA, and position comes from seedB.
        var value = seedA * 4 + 97
        var position = seedB * 2 + 4
        val bytes = ByteArray(length)
        var index = 0
        // When nameBytes is null the starting value is replaced and position moves on one. With a
        // one-byte output the loop returns before source is dereferenced, so the null case does
        // not throw there.
        if (source == null) {
            value = -value + position
            position++
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == length) {
                // Each byte becomes the char with the same low 8 bits
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Reached only when more than one byte is requested: each further byte is the previous
            // value minus the next name byte.
            value = -source!![position] + value
            position++
            index = next
        }
    }

    @JvmStatic
    internal fun initNameBytes() {
        // Runs first in init, so nameBytes is non-null before decodeName can be called.
        nameBytes = byteArrayOf()
        nameSeed = 130
    }
}
