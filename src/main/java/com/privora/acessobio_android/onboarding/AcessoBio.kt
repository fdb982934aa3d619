/*
 * Builds an Acesso.Bio capture camera by passing each builder setting to a core LifecycleOwner
 * through methods looked up by reflection. A constructor sets the core, either one that
 * UnicoCheckLoader produces from a context and listener or one passed in directly. The setters
 * then call into that core and return the same builder, so calls can be chained. Every setter and
 * build follow one pattern: read a Method from MethodCache.cache under a fixed key, resolve and
 * store it on a miss, invoke it on the core, and rethrow the underlying cause of any failure.
 * build comes last: it hands the stored theme to the core, prepares and resets the SdkBridge
 * capture state, and wraps the core in a UnicoCheckCameraImpl.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.exceptions.UnicoCheckException
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraImpl
import com.privora.acessobio_android.onboarding.types.OriginType

import io.unico.sdk.capture.CaptureStrings
import io.unico.sdk.capture.DefaultTheme
import io.unico.sdk.capture.MethodCache
import io.unico.sdk.capture.OriginMapper
import io.unico.sdk.capture.SdkBridge

import java.lang.reflect.Method

/**
 * The entry point to run Acesso.Bio
 */
class AcessoBio : IAcessoBioBuilder {
    /**
     * Theme handed to the core in build; it starts as a DefaultTheme, and setTheme may replace it
     * with null, which build then rejects with a NullPointerException when a core is present.
     */
    private var iAcessoBioTheme: IAcessoBioTheme? = DefaultTheme()
    /**
     * Target of every reflective call; each setter skips its call while this is null, but build
     * dereferences it unconditionally at the end.
     */
    private var core: LifecycleOwner? = null

    /**
     * Uses the given context as the AcessoBioListener.
     *
     * @param context Activity context
     *
     * @throws UnicoCheckException if the context does not implement AcessoBioListener
     */
    constructor(context: Context) : this(context, context as? AcessoBioListener
        ?: throw UnicoCheckException(CaptureStrings.missingListener.message()))

    /**
     * Results are delivered to the given listener.
     *
     * @param context Activity context
     * @param listener The reference of an AcessoBioListener
     */
    constructor(
        context: Context,
        listener: AcessoBioListener
    ) {
        // The listener goes to the loader, not to this builder, so results reach it through the
        // loaded core; load's result becomes the target of all later settings.
        core = UnicoCheckLoader(
            context,
            listener
        ).load()
    }

    /**
     * An embedded Acesso.Bio instance
     *
     * @param lifecycleOwner SDK data lifecycle
     */
    constructor(lifecycleOwner: LifecycleOwner) {
        // Embedded mode: the caller's owner is used as the core as it is, with no loader involved.
        core = lifecycleOwner
    }

    override fun setTheme(theme: IAcessoBioTheme?): IAcessoBioBuilder {
        // Only stored here; nothing reaches the core until build.
        iAcessoBioTheme = theme
        return this
    }

    override fun setAutoCapture(value: Boolean): IAcessoBioBuilder {
        val core = this.core
        // With no core the setting is dropped without error and the builder is still returned.
        if (core != null) {
            // The core method is resolved reflectively and cached by key
            try {
                val args = arrayOf<Any?>(value)
                // A hit reuses a Method resolved on an earlier call, even by another AcessoBio
                // instance, because the cache is reached through the MethodCache type. On a miss
                // the class is loaded, the method is fetched by name with a primitive boolean
                // parameter, and it is stored under the same key.
                var method: Any? = MethodCache.cache[1279228930]
                if (method == null) {
                    val c = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                    val i = 79 - AndroidCharacter.getMirror('0').code
                    val maxVolume = AudioTrack.getMaxVolume()
                    method = (MethodCache.loadClass(c, i,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 786) as Class<*>)
                        .getMethod("setX", Boolean::class.javaPrimitiveType)
                    MethodCache.cache[1279228930] = method
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps anything the core throws in an InvocationTargetException, so
                // rethrowing its cause surfaces the core's own exception; lookup failures such as
                // NoSuchMethodException have no cause and are rethrown as they are.
                throw e.cause ?: e
            }
        }
        return this
    }

    override fun setSmartFrame(value: Boolean): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            // The core method is resolved reflectively and cached by key
            try {
                val args = arrayOf<Any?>(value)
                // Same cache-then-resolve pattern as setAutoCapture, with its own key and method
                // name, also taking a primitive boolean.
                var method: Any? = MethodCache.cache[-592929131]
                if (method == null) {
                    val c = (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                    val i = TextUtils.getOffsetBefore("", 0) + 31
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    method = (MethodCache.loadClass(c, i,
                        788 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)) as Class<*>)
                        .getMethod("dispatchDisplayHint", Boolean::class.javaPrimitiveType)
                    MethodCache.cache[-592929131] = method
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return this
    }

    override fun setTimeoutSession(seconds: Double): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            // The core method is resolved reflectively and cached by key
            try {
                // The core takes whole seconds as a primitive long; toLong truncates toward zero,
                // so 45.9 becomes 45, -0.5 becomes 0, and NaN also becomes 0.
                val args = arrayOf<Any?>(seconds.toLong())
                var method: Any? = MethodCache.cache[1279228434]
                if (method == null) {
                    method = (MethodCache.loadClass((ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 31,
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 787) as Class<*>)
                        .getMethod("setX", Long::class.javaPrimitiveType)
                    MethodCache.cache[1279228434] = method
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return this
    }

    override fun setOrigin(originType: OriginType, value: String): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            // The core method is resolved reflectively and cached by key
            try {
                // Arguments follow the order of the looked-up signature: OriginType first, then
                // String.
                val args = arrayOf<Any?>(originType, value)
                var method: Any? = MethodCache.cache[-1890497302]
                if (method == null) {
                    method = (MethodCache.loadClass((-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 31,
                        (Process.myTid() shr 22) + 787) as Class<*>)
                        .getMethod("getDrawableState", OriginType::class.java, String::class.java)
                    MethodCache.cache[-1890497302] = method
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Runs whether or not a core exists, so the mapped origin reaches SdkBridge even when the
        // core is null; if the reflective call threw, this line is not reached.
        SdkBridge.setOriginValue(OriginMapper.map(originType), value)
        return this
    }

    override fun setLocale(locale: LocaleTypes): IAcessoBioBuilder {
        val core = this.core
        if (core != null) {
            // The core method is resolved reflectively and cached by key
            try {
                // The LocaleTypes value is passed through unchanged, and the lookup matches the
                // parameter on its exact class.
                val args = arrayOf<Any?>(locale)
                var method: Any? = MethodCache.cache[1448352023]
                if (method == null) {
                    val c = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    method = (MethodCache.loadClass(c,
                        31 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                        787 - ExpandableListView.getPackedPositionGroup(0L)) as Class<*>)
                        .getMethod("setY", LocaleTypes::class.java)
                    MethodCache.cache[1448352023] = method
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return this
    }

    override fun build(): UnicoCheckCamera {
        val core = this.core
        if (core != null) {
            // Non-null assertion: a theme cleared with setTheme(null) makes build throw here
            // before anything reaches the core.
            val theme = iAcessoBioTheme!!
            // The core method is resolved reflectively and cached by key
            try {
                val args = arrayOf<Any?>(theme)
                var method: Any? = MethodCache.cache[-553051542]
                if (method == null) {
                    method = (MethodCache.loadClass(KeyEvent.normalizeMetaState(0).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 32, 787 - TextUtils.getOffsetAfter("", 0)) as Class<*>)
                        .getMethod("iAcessoBioSelfie", IAcessoBioTheme::class.java)
                    MethodCache.cache[-553051542] = method
                }
                (method as Method).invoke(core, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Capture preparation and then the state reset run after the theme is handed over, and
        // they run even when there is no core.
        SdkBridge.prepareCapture()
        SdkBridge.resetCaptureState()
        // Throws NullPointerException when no core is set; in that case the two SdkBridge calls
        // above have already run.
        val lifecycleOwner = this.core!!
        // The returned camera is bound to the same core that received all the settings.
        return UnicoCheckCameraImpl(lifecycleOwner)
    }
}
