package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

internal object SelfieKeyLambda : Lambda<Any?>(0), Function0<Any?> {
    // Byte table used to rebuild reflective method names.
    private var methodNameBytes: ByteArray? = null

    private var methodNameSeed: Int = 0

    // Key applied while decoding entries of encodedChars.
    private var stringKey: Long = 0

    private var encodedChars: CharArray = CharArray(0)

    // Counters that only steer control flow.
    private var decodeFlowState: Int = 0

    private var decodeFlowSeed: Int = 0

    private var invokeFlowState: Int = 0

    private var invokeFlowSeed: Int = 0

    init {
        initMethodNameBytes()
        decodeFlowState = 0
        decodeFlowSeed = 1
        invokeFlowState = 0
        invokeFlowSeed = 1
        initTables()
        val flow = invokeFlowState + 55
        invokeFlowSeed = flow % 128
        if (flow % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes `length` characters of encodedChars starting at `offset` into out[0],
    // using helper methods that are looked up reflectively and cached.
    private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        val state = DecodeState()
        val values = LongArray(length)
        state.index = 0
        var flow = decodeFlowSeed + 41
        decodeFlowState = flow % 128
        while (state.index < length) {
            flow = decodeFlowSeed + 95
            decodeFlowState = flow % 128
            if (flow % 2 != 0) {
                val index = state.index
                val encoded = encodedChars[offset shr state.index]
                val charValue: Long
                try {
                    val args = arrayOf<Any?>(encoded.code)
                    var method: Any? = ReflectionCache.methodCache.get(1526814333)
                    if (method == null) {
                        val first = 51 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                        val second = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 867
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            first, second,
                            (30726 - uptimeMillis.compareTo(0L)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(1526814333, method)
                    }
                    charValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = state.index.toLong()
                val currentKey = stringKey
                val transformed: Long
                try {
                    val args = arrayOf<Any?>(charValue, position, currentKey, key.code)
                    var method: Any? = ReflectionCache.methodCache.get(790308448)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            48 - globalActionKeyTimeout.compareTo(0L),
                            TextUtils.getOffsetAfter("", 0) + 645,
                            Color.argb(0, 0, 0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 1, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(790308448, method)
                    }
                    transformed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = transformed
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = ReflectionCache.methodCache.get(-1779552714)
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val first = elapsedCpuTime.compareTo(0L) + 54
                        val second = 51 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val length2 = PointF.length(0.0f, 0.0f)
                        val sign = if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1
                        method = (ReflectionCache.loadClass(first, second, (16897 - sign).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val index = state.index
                val encoded = encodedChars[offset + state.index]
                val charValue: Long
                try {
                    val args = arrayOf<Any?>(encoded.code)
                    var method: Any? = ReflectionCache.methodCache.get(1526814333)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (android.os.Process.myPid() shr 22) + 867,
                            (30725 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(1526814333, method)
                    }
                    charValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = state.index.toLong()
                val currentKey = stringKey
                val transformed: Long
                try {
                    val args = arrayOf<Any?>(charValue, position, currentKey, key.code)
                    var method: Any? = ReflectionCache.methodCache.get(790308448)
                    if (method == null) {
                        val first = 47 - KeyEvent.getDeadChar(0, 0)
                        val second = 644 - TextUtils.lastIndexOf("", '0', 0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val sign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                        val type = ReflectionCache.loadClass(first, second, sign.toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 1, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(790308448, method)
                    }
                    transformed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = transformed
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = ReflectionCache.methodCache.get(-1779552714)
                    if (method == null) {
                        val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 55
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectionCache.loadClass(
                            first,
                            elapsedCpuTime.compareTo(0L) + 51,
                            (16897 - packedPositionForGroup.compareTo(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        val chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
            flow = decodeFlowSeed + 115
            decodeFlowState = flow % 128
            if (flow % 2 != 0) {
                chars[state.index] = values[state.index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = ReflectionCache.methodCache.get(-1779552714)
                    if (method == null) {
                        val first = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 55
                        val second = View.resolveSizeAndState(0, 0, 0) + 52
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                            first, second,
                            (16898 - zoomControlsTimeout.compareTo(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            chars[state.index] = values[state.index].toInt().toChar()
            try {
                val args = arrayOf<Any?>(state, state)
                var method: Any? = ReflectionCache.methodCache.get(-1779552714)
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (ReflectionCache.loadClass(
                        56 - zoomControlsTimeout.compareTo(0L),
                        TextUtils.lastIndexOf("", '0', 0) + 53,
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 16897).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-1779552714, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(chars)
    }

    override fun invoke(): Any? {
        val flow = invokeFlowSeed + 83
        invokeFlowState = flow % 128
        if (flow % 2 != 0) {
            createInstance()
            throw NullPointerException()
        }
        return createInstance()
    }

    fun createInstance(): CaptureComponent {
        val service = ECDSA384.resolve(CaptureService::class)
        if (service != null) {
            return CaptureComponentImpl(service as CaptureService)
        }
        val simpleName = CaptureService::class.simpleName
        val key = (Color.alpha(0) + 23633).toChar()
        val offset = 96 - View.getDefaultSize(0, 0)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val length = 29 - elapsedCpuTime.compareTo(0L)
        val out = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, out)
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    internal fun initTables() {
        encodedChars = charArrayOf()
        stringKey = -7933900325423810845L
    }

    private fun decodeMethodName(seed: Short, step: Int, shift: Byte, out: Array<Any?>) {
        var position = 3 - shift * 2
        val bytes = methodNameBytes
        val doubled = seed * 2
        var current = 101 - step * 4
        val result = ByteArray(1 - doubled)
        val last = 0 - doubled
        var index = -1
        if (bytes == null) {
            current += position
        }
        while (true) {
            index++
            result[index] = current.toByte()
            position++
            if (index == last) {
                // Each byte widened to a char with a zero high byte.
                out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            current += bytes!![position]
        }
    }

    internal fun initMethodNameBytes() {
        methodNameBytes = byteArrayOf()
        methodNameSeed = 58
    }
}
