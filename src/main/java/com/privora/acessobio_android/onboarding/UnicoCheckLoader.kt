/*
 * Builds and returns the object that runs the check flow. It first registers a fixed set of
 * dependency modules with ServiceLocator, then resolves each collaborator from it or constructs it
 * directly. It passes all sixteen values by position to a constructor found by reflection on a
 * class loaded at runtime. Text for error messages and configuration is produced at run time by
 * decodeStringStatic, whose per-character helpers are looked up by reflection, named through
 * methodName, and cached in MethodLoader.cache. Companion counters are static state shared by
 * every call of these methods.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.activities.SelfieXActivity
import com.jalvolia.sdk.JalvoLiaCustomization

import io.unico.sdk.capture.AppInfoInteractor
import io.unico.sdk.capture.AppInfoInteractorImpl
import io.unico.sdk.capture.AppInfoSource
import io.unico.sdk.capture.AppInfoSourceImpl
import io.unico.sdk.capture.CacheCleaner
import io.unico.sdk.capture.CacheStore
import io.unico.sdk.capture.CallbackRegistry
import io.unico.sdk.capture.CameraModules
import io.unico.sdk.capture.CaptureInteractor
import io.unico.sdk.capture.CaptureInteractorImpl
import io.unico.sdk.capture.CaptureLayout
import io.unico.sdk.capture.CaptureModules
import io.unico.sdk.capture.CaptureRepository
import io.unico.sdk.capture.CaptureRepositoryImpl
import io.unico.sdk.capture.CheckInteractor
import io.unico.sdk.capture.CheckInteractorImpl
import io.unico.sdk.capture.CheckModules
import io.unico.sdk.capture.CheckOptions
import io.unico.sdk.capture.CheckSettings
import io.unico.sdk.capture.ConfigModule
import io.unico.sdk.capture.ConstructorLoader
import io.unico.sdk.capture.ContextAdapterImpl
import io.unico.sdk.capture.CoreModule
import io.unico.sdk.capture.CustomizationSet
import io.unico.sdk.capture.DecoderState
import io.unico.sdk.capture.DefaultCustomizationSet
import io.unico.sdk.capture.DefaultModuleOption
import io.unico.sdk.capture.DefaultTaskScheduler
import io.unico.sdk.capture.DeviceChecker
import io.unico.sdk.capture.ErrorParser
import io.unico.sdk.capture.EventTracker
import io.unico.sdk.capture.LayoutModule
import io.unico.sdk.capture.LifecycleModule
import io.unico.sdk.capture.MethodLoader
import io.unico.sdk.capture.Module
import io.unico.sdk.capture.Preferences
import io.unico.sdk.capture.PreviewModules
import io.unico.sdk.capture.ProcessingModules
import io.unico.sdk.capture.RemoteClient
import io.unico.sdk.capture.RemoteInteractor
import io.unico.sdk.capture.RemoteInteractorImpl
import io.unico.sdk.capture.ResourceModule
import io.unico.sdk.capture.SelfieActivityLauncher
import io.unico.sdk.capture.SelfieLauncher
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.SessionInteractor
import io.unico.sdk.capture.SessionInteractorImpl
import io.unico.sdk.capture.SessionSource
import io.unico.sdk.capture.SessionSourceImpl
import io.unico.sdk.capture.SessionStore
import io.unico.sdk.capture.SessionStoreImpl
import io.unico.sdk.capture.SessionValidator
import io.unico.sdk.capture.StateModule
import io.unico.sdk.capture.TaskScheduler
import io.unico.sdk.capture.TransformModule
import io.unico.sdk.capture.UiDependencies
import io.unico.sdk.capture.UnicoCheckLoaderloadSdkInjectionsHolder

import java.lang.reflect.Constructor
import java.lang.reflect.Method

/**
 * Holds the context and listener given at construction; load passes them as the first two
 * constructor arguments and uses the context for package data, layout and the module
 * registrations.
 */
class UnicoCheckLoader(private val context: Context, private val listener: AcessoBioListener) {
    /**
     * Returns the check object as a LifecycleOwner. It throws NotImplementedError when any
     * required type cannot be resolved, and it rethrows the underlying cause when the reflective
     * load or construction fails.
     */
    fun load(): LifecycleOwner {
        // Suffix of the message thrown when a dependency is missing from the service locator
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The sign of the converted value chooses the key passed to the decoder: 1 when positive,
        // 0 when zero, -1 when negative. The decoded text is interned and then appended to every
        // NotImplementedError message below.
        val missingSuffix = run {
            val out = arrayOfNulls<Any>(1)
            decodeStringStatic(
                if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1,
                "\u0000\u0000\u0000\u0000",
                "",
                "",
                (50054 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                out
            )
            (out[0] as String).intern()
        }
        // Every ServiceLocator.resolve call below depends on the registrations made here, so this
        // call must come before any of them.
        loadSdkInjections(context)

        // Each lookup follows the same pattern. resolve may return null, null turns into
        // NotImplementedError naming the missing class, and the cast narrows the non-null result.
        val checkSettings = (ServiceLocator.resolve(CheckSettings::class)
            ?: throw NotImplementedError(CheckSettings::class.simpleName + missingSuffix)) as CheckSettings
        // Built directly rather than resolved: three customization objects plus a CaptureLayout
        // bound to the loader's context.
        val customizationSet: CustomizationSet = DefaultCustomizationSet(
            JalvoLiaCustomization(),
            JalvoLiaCustomization(),
            JalvoLiaCustomization(),
            CaptureLayout(context)
        )
        // The same holder type is resolved again further down for the app-info source, instead of
        // this instance being reused.
        val injections = (ServiceLocator.resolve(UnicoCheckLoaderloadSdkInjectionsHolder::class)
            ?: throw NotImplementedError(
                UnicoCheckLoaderloadSdkInjectionsHolder::class.simpleName + missingSuffix
            )) as UnicoCheckLoaderloadSdkInjectionsHolder
        // The extra cast to SessionStoreImpl is required because the reflective constructor
        // declares SessionStoreImpl for this position. The SessionStore registration in
        // loadSdkInjections creates a SessionStoreImpl, so the cast holds; any other
        // implementation would fail with ClassCastException.
        val sessionStore = (ServiceLocator.resolve(SessionStore::class)
            ?: throw NotImplementedError(SessionStore::class.simpleName + missingSuffix)) as SessionStore as SessionStoreImpl
        // Narrowed to SessionSourceImpl for the same reason as the store. The SessionSource
        // registration creates a SessionSourceImpl.
        val sessionSource = (ServiceLocator.resolve(SessionSource::class)
            ?: throw NotImplementedError(SessionSource::class.simpleName + missingSuffix)) as SessionSource as SessionSourceImpl
        // Wraps the source so the check object receives an interactor, not the raw source.
        val sessionInteractor: SessionInteractor = SessionInteractorImpl(sessionSource)
        val remoteClient = (ServiceLocator.resolve(RemoteClient::class)
            ?: throw NotImplementedError(RemoteClient::class.simpleName + missingSuffix)) as RemoteClient
        // Wraps the resolved client in the interactor type that the constructor expects in its
        // eighth position.
        val remoteInteractor: RemoteInteractor = RemoteInteractorImpl(remoteClient)
        val appInjections = (ServiceLocator.resolve(UnicoCheckLoaderloadSdkInjectionsHolder::class)
            ?: throw NotImplementedError(
                UnicoCheckLoaderloadSdkInjectionsHolder::class.simpleName + missingSuffix
            )) as UnicoCheckLoaderloadSdkInjectionsHolder
        val packageManager: PackageManager = context.packageManager
        val packageName: String = context.packageName
        // App info is read through the context's PackageManager and package name together with the
        // second resolved holder.
        val appInfoSource: AppInfoSource = AppInfoSourceImpl(appInjections, packageManager, packageName)
        val appInfoInteractor: AppInfoInteractor = AppInfoInteractorImpl(appInfoSource)
        val checkRemoteClient = (ServiceLocator.resolve(RemoteClient::class)
            ?: throw NotImplementedError(RemoteClient::class.simpleName + missingSuffix)) as RemoteClient
        val checkSessionStore = (ServiceLocator.resolve(SessionStore::class)
            ?: throw NotImplementedError(SessionStore::class.simpleName + missingSuffix)) as SessionStore as SessionStoreImpl
        // The check interactor gets its own separately resolved client and store rather than those
        // used by the earlier interactors.
        val checkInteractor: CheckInteractor = CheckInteractorImpl(appInfoInteractor, checkRemoteClient, checkSessionStore)
        val activityStarter: SelfieLauncher = SelfieActivityLauncher(SelfieXActivity(), Intent())
        // Capture requests go through the repository to the launcher built on the line above.
        val captureRepository: CaptureRepository = CaptureRepositoryImpl(activityStarter)
        val captureInteractor: CaptureInteractor = CaptureInteractorImpl(captureRepository)
        val validatorSource = (ServiceLocator.resolve(SessionSource::class)
            ?: throw NotImplementedError(SessionSource::class.simpleName + missingSuffix)) as SessionSource as SessionSourceImpl
        // The validator takes a third separately resolved session source.
        val sessionValidator = SessionValidator(validatorSource)
        val uiDependencies = (ServiceLocator.resolve(UiDependencies::class)
            ?: throw NotImplementedError(UiDependencies::class.simpleName + missingSuffix)) as UiDependencies
        val eventTracker = (ServiceLocator.resolve(EventTracker::class)
            ?: throw NotImplementedError(EventTracker::class.simpleName + missingSuffix)) as EventTracker
        // The scheduler and check options are created here with default constructors instead of
        // coming from ServiceLocator.
        val taskScheduler: TaskScheduler = DefaultTaskScheduler()
        val checkOptions = CheckOptions()
        val deviceChecker = (ServiceLocator.resolve(DeviceChecker::class)
            ?: throw NotImplementedError(DeviceChecker::class.simpleName + missingSuffix)) as DeviceChecker

        // The check screen is created reflectively from a class loaded at runtime
        try {
            // Order matters: newInstance matches arguments by position, so this array must stay in
            // the same order as the parameter types passed to getDeclaredConstructor below.
            val arguments = arrayOf<Any?>(
                context,
                listener,
                checkSettings,
                customizationSet,
                injections,
                sessionStore,
                sessionInteractor,
                remoteInteractor,
                checkInteractor,
                captureInteractor,
                sessionValidator,
                uiDependencies,
                eventTracker,
                taskScheduler,
                checkOptions,
                deviceChecker
            )
            // The constructor is cached under a fixed key. Only the first call pays for loading
            // the class and looking up the constructor; later calls reuse the cached Constructor.
            var constructor: Any? = ConstructorLoader.cache.get(-1754054354)
            if (constructor == null) {
                val classKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                val scrollFriction = ViewConfiguration.getScrollFriction()
                // Every loadClass argument is computed from platform values. For example, the
                // second argument is 32 minus the sign of the scroll friction, which gives 31 when
                // the friction is positive.
                constructor = (ConstructorLoader.loadClass(
                    classKey,
                    32 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 787
                ) as Class<*>).getDeclaredConstructor(
                    Context::class.java,
                    AcessoBioListener::class.java,
                    CheckSettings::class.java,
                    CustomizationSet::class.java,
                    UnicoCheckLoaderloadSdkInjectionsHolder::class.java,
                    SessionStoreImpl::class.java,
                    SessionInteractor::class.java,
                    RemoteInteractor::class.java,
                    CheckInteractor::class.java,
                    CaptureInteractor::class.java,
                    SessionValidator::class.java,
                    UiDependencies::class.java,
                    EventTracker::class.java,
                    TaskScheduler::class.java,
                    CheckOptions::class.java,
                    DeviceChecker::class.java
                )
                // The cache is filled only on this path, after the lookup succeeded, so a failed
                // lookup is tried again on the next load.
                ConstructorLoader.cache.put(-1754054354, constructor)
            }
            // The spread operator passes the sixteen values as separate constructor arguments, and
            // the result must implement LifecycleOwner or the cast fails.
            return (constructor as Constructor<*>).newInstance(*arguments) as LifecycleOwner
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown inside the constructor in
            // InvocationTargetException. Rethrowing the cause lets callers see the original
            // exception, and a throwable with no cause is rethrown unchanged.
            throw e.cause ?: e
        }
    }

    /**
     * State and helpers here are static, so every UnicoCheckLoader instance shares the counters
     * and the caches these methods fill.
     */
    companion object {
        /**
         * methodName adds these bytes into its running value after the first output byte.
         */
        private val methodNameTable: ByteArray? = byteArrayOf()
        /**
         * The four counters are only ever stored as a value modulo 128, so after their first
         * update they stay within 0 to 127.
         */
        private var decodeCounter = 0
        private var decodeParity = 1
        private var moduleCounter = 0
        private var injectionCounter = 1
        /**
         * The three decode constants and DECODE_MASK are XORed into every output character, so
         * they contribute the same term at every position.
         */
        private val decodeChar = '\ufc3d'
        private val decodeInt = -141954727
        private val decodeLong = -5525783349831274151L
        /**
         * The unsigned literal is reinterpreted bit for bit as a signed Long.
         */
        private val DECODE_MASK = 0xb3507951f789f159uL.toLong()

        /**
         * Registers one inline module followed by the listed modules in a single loadModules call.
         * The inline module covers context, remote client, session types, caches, preferences and
         * callbacks.
         */
        private fun loadSdkInjections(context: Context) {
            ServiceLocator.loadModules(
                listOf<Module>(
                    Module {
                        // Each resolve of Context returns the context captured when this method
                        // was called.
                        ServiceLocator.factory(Context::class) { context }
                        ServiceLocator.factory(UnicoCheckLoaderloadSdkInjectionsHolder::class) {
                            UnicoCheckLoaderloadSdkInjectionsHolder()
                        }
                        ServiceLocator.factory(ErrorParser::class) { ErrorParser() }
                        ServiceLocator.factory(CacheStore::class) { CacheStore() }
                        ServiceLocator.factory(RemoteClient::class) { RemoteClient() }
                        ServiceLocator.factory(RemoteInteractorImpl::class) {
                            // The client is resolved from ServiceLocator each time this factory
                            // runs, so RemoteClient must already be registered. A null result here
                            // would fail the non-null cast.
                            RemoteInteractorImpl(ServiceLocator.resolve(RemoteClient::class) as RemoteClient)
                        }
                        // The interface and the implementation type are registered separately, and
                        // both produce a SessionSourceImpl.
                        ServiceLocator.factory(SessionSource::class) { SessionSourceImpl() }
                        ServiceLocator.factory(SessionSourceImpl::class) { SessionSourceImpl() }
                        ServiceLocator.factory(SessionStore::class) { SessionStoreImpl() }
                        ServiceLocator.factory(CacheCleaner::class) { CacheCleaner() }
                        // Preferences is the only registration here made with single instead of
                        // factory.
                        ServiceLocator.single(Preferences::class) { Preferences() }
                        ServiceLocator.factory(CallbackRegistry::class) { CallbackRegistry() }
                        // This counter update runs whenever the module body runs, not when
                        // loadSdkInjections returns.
                        val next = moduleCounter + 91
                        injectionCounter = next % 128
                    },
                    CoreModule(),
                    CaptureModules.module(),
                    LifecycleModule,
                    CheckModules.module(),
                    LayoutModule,
                    ProcessingModules.module(),
                    StateModule(),
                    PreviewModules.module(),
                    CameraModules.module(),
                    TransformModule,
                    ConfigModule(
                        run {
                            // Both ConfigModule strings come from decodeStringStatic. Each key
                            // comes from a TextUtils or ExpandableListView call on fixed inputs.
                            val out = arrayOfNulls<Any>(1)
                            decodeStringStatic(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 1,
                                "\u0000\u0000\u0000\u0000",
                                "",
                                "",
                                (5687 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                out
                            )
                            (out[0] as String).intern()
                        },
                        run {
                            // The second configuration string is decoded the same way, with its
                            // own key and bitsPerKey value.
                            val out = arrayOfNulls<Any>(1)
                            decodeStringStatic(
                                -1 - ExpandableListView.getPackedPositionChild(0L),
                                "\u0000\u0000\u0000\u0000",
                                "",
                                "",
                                (16622 - TextUtils.indexOf("", '0', 0)).toChar(),
                                out
                            )
                            (out[0] as String).intern()
                        }
                    ),
                    ResourceModule(),
                    UiDependencies(context).module(ContextAdapterImpl(context), DefaultModuleOption())
                )
            )
            // moduleCounter becomes injectionCounter plus 17, modulo 128. For example, with
            // injectionCounter at 91 the sum is 108, moduleCounter becomes 108, and because 108 is
            // even the method returns normally.
            val next = injectionCounter + 17
            moduleCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Writes one String to out[0] whose length equals secondaryKey's length. It copies
         * hashString into a key array and primaryKey into a table, XORs bitsPerKey into the first
         * key character, and adds key to the third table character. Then, for each position, two
         * reflective helpers supply indexes and two more mix values. The result relies on
         * hashString having at least four characters and primaryKey at least three, because those
         * characters are indexed directly.
         */
        private fun decodeStringStatic(
            key: Int,
            primaryKey: String,
            secondaryKey: String,
            hashString: String,
            bitsPerKey: Char,
            out: Array<Any?>
        ) {
            val hashChars = hashString.toCharArray()
            val secondaryChars = secondaryKey.toCharArray()
            // decodeParity is derived from decodeCounter plus 121, modulo 128, before any
            // characters are produced.
            val parity = decodeCounter + 121
            decodeParity = parity % 128
            if (parity % 2 == 0) {
                primaryKey.toCharArray()
                throw NullPointerException()
            }
            val primaryChars = primaryKey.toCharArray()
            // DecoderState carries the current index and a value between this loop and the
            // reflective helpers, which receive it as their Object argument.
            val state = DecoderState()
            val hashLength = hashChars.size
            val keyArr = CharArray(hashLength)
            val primaryLength = primaryChars.size
            val table = CharArray(primaryLength)
            // Working copies are made so the key array and table can be changed in place during
            // the loop.
            System.arraycopy(hashChars, 0, keyArr, 0, hashLength)
            System.arraycopy(primaryChars, 0, table, 0, primaryLength)
            keyArr[0] = (keyArr[0].code xor bitsPerKey.code).toChar()
            table[2] = (table[2].code + key).toChar()
            val textLength = secondaryChars.size
            val decoded = CharArray(textLength)
            // The loop advances state.index by one per output character, and the helpers read the
            // same index through state.
            state.index = 0
            while (state.index < textLength) {
                val step = decodeParity + 85
                decodeCounter = step % 128

                val firstIndex: Int
                val secondIndex: Int
                try {
                    // The first helper is found once and then cached. Its name comes from
                    // methodName with seed 9, it takes one Object, and it is invoked statically
                    // with state to yield an index into the table.
                    var firstMethod: Any? = MethodLoader.cache.get(1701627852)
                    if (firstMethod == null) {
                        val loaded = MethodLoader.loadClass(
                            27 - (KeyEvent.getMaxKeyCode() shr 16),
                            2012 - Color.alpha(0),
                            (33769 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val low: Byte = -1
                        val zero = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(low.toInt(), zero.toShort(), (zero.toInt() or 9).toByte(), name)
                        firstMethod = loaded.getMethod(name[0] as String, Any::class.java)
                        MethodLoader.cache.put(1701627852, firstMethod)
                    }
                    firstIndex = (firstMethod as Method).invoke(null, state) as Int

                    // The second helper is found the same way with seed 0xd. Its result indexes
                    // both the key array and the table, so it must stay below both lengths.
                    var secondMethod: Any? = MethodLoader.cache.get(1686150497)
                    if (secondMethod == null) {
                        val classId = 54 - KeyEvent.getModifierMetaStateMask().toByte()
                        val memberId = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1092
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val loaded = MethodLoader.loadClass(
                            classId,
                            memberId,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val low: Byte = -1
                        val zero = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(low.toInt(), zero.toShort(), (zero.toInt() or 0xd).toByte(), name)
                        secondMethod = loaded.getMethod(name[0] as String, Any::class.java)
                        MethodLoader.cache.put(1686150497, secondMethod)
                    }
                    secondIndex = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The key array is read modulo 4, which is why hashString needs at least four
                // characters. For example, a key character with code 2 gives 2 × 32718 = 65436.
                val product = keyArr[state.index % 4].code * 32718
                val tableChar = table[firstIndex]
                try {
                    // The third helper takes state and two ints, and its return value is not used.
                    // The only part of its work the loop can use is whatever it leaves in state or
                    // in static fields.
                    var method: Any? = MethodLoader.cache.get(1798546916)
                    if (method == null) {
                        val classId = Color.rgb(0, 0, 0) + 16777244
                        val memberId = 2522 - View.resolveSizeAndState(0, 0, 0)
                        val uptime = SystemClock.uptimeMillis()
                        val loaded = MethodLoader.loadClass(
                            classId,
                            memberId,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 5642).toChar()
                        ) as Class<*>
                        val low: Byte = -1
                        val zero = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(low.toInt(), zero.toShort(), (zero.toInt() or 0xa).toByte(), name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodLoader.cache.put(1798546916, method)
                    }
                    (method as Method).invoke(null, state, product, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The second mixing step uses the key character at secondIndex, again scaled by
                // 32718.
                val secondProduct = keyArr[secondIndex].code * 32718
                val secondTableChar = table[firstIndex]
                val mixedChar: Char
                try {
                    // The fourth helper takes two ints, and its result is a Char that replaces a
                    // table entry.
                    var method: Any? = MethodLoader.cache.get(44862285)
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        val loaded = MethodLoader.loadClass(
                            28 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                            TextUtils.indexOf("", '0', 0) + 2441,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val low: Byte = -1
                        val zero = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(low.toInt(), zero.toShort(), (zero.toInt() or 0xb).toByte(), name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodLoader.cache.put(44862285, method)
                    }
                    mixedChar = (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Writing back into the table and key array makes each later character depend on
                // every earlier step, so positions cannot be decoded independently.
                table[secondIndex] = mixedChar
                // state.value, which may have been set by the helpers above, becomes the key
                // character that is XORed with the input character next.
                keyArr[secondIndex] = state.value
                val position = state.index
                val textChar = secondaryChars[state.index]
                // The key character is XORed with the input character, and then with three
                // constant terms that are identical at every position. For example, key 0x41 and
                // input 0x03 give 0x42 before the constants are applied; toInt().toChar() then
                // keeps the low 16 bits.
                val mixed = (keyArr[secondIndex].code xor textChar.code).toLong() xor
                        (decodeLong xor DECODE_MASK) xor
                        (decodeInt.toLong() xor DECODE_MASK).toInt().toLong() xor
                        (decodeChar.code.toLong() xor DECODE_MASK).toInt().toChar().code.toLong()
                decoded[position] = mixed.toInt().toChar()
                state.index++
                val tail = decodeCounter + 79
                decodeParity = tail % 128
            }
            // A fresh String is built from the decoded characters and handed back through the out
            // array.
            out[0] = String(decoded)
        }

        // Builds the name of a reflectively looked-up method
        private fun methodName(offset: Int, length: Short, seed: Byte, out: Array<Any?>) {
            // Writes 1 - 2 × length bytes. The first byte is seed plus 103, and each later byte
            // adds the next table byte to the running value. For example, length 0 gives a
            // one-byte array, and last is 0, so the loop writes one byte and returns.
            var current = seed + 103
            val doubled = length * 2
            var position = offset + 4
            val nameTable = methodNameTable
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            // When the table is null, the starting value is shifted by the initial position
            // instead of reading from the table.
            if (nameTable == null) {
                index = -1
                current = position + current
            }
            while (true) {
                index++
                bytes[index] = current.toByte()
                if (index == last) {
                    // The hibyte String constructor gives each character a high byte of 0 and the
                    // byte's low eight bits, so negative bytes become codes from 128 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                current = nameTable!![position] + current
            }
        }
    }
}
