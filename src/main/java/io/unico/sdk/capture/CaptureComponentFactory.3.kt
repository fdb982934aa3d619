/*
 * Builds a CaptureComponent from fourteen dependencies fetched from the ECDSA384 registry and
 * passed to CaptureComponentImpl. Before the lookups, createRequest decodes a suffix string from
 * charTable through resolveName, which calls static methods loaded by reflection and caches each
 * Method in ReflectionCache.methods under a fixed integer key. The suffix is appended to the type
 * name in the NotImplementedError raised when a lookup finds nothing. The property initializers
 * and init blocks run in the order they are written, so both tables are filled before the first
 * call. The toggle fields are updated modulo 128, and their raw sums pick branches that throw.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.NotImplementedError
import kotlin.reflect.KClass

/**
 * Being a () -> Any? lets callers use the object as a plain factory function, and invoke narrows
 * the result to CaptureComponent.
 */
object CaptureComponentFactory : () -> Any? {
    private var byteTable: ByteArray? = null
    private var byteSeed: Int = 0

    /**
     * This block must stay below the byteTable and byteSeed declarations, because an initializer
     * written later would overwrite the values it sets.
     */
    init {
        initByteTable()
    }

    private var counterA = 0
    private var counterB = 1
    private var toggleA = 0
    private var toggleB = 1

    private var charTable: CharArray = CharArray(0)
    private var keySeed: Long = 0

    /**
     * This block runs after keySeed's initializer has set it to 0, so the value assigned by
     * initCharTable is the one that stays.
     */
    init {
        initCharTable()
        val step = toggleA + 125
        toggleB = step % 128
    }

    /**
     * On a first call, step is 91, which is odd, so no exception is thrown here. createRequest
     * leaves toggleB at 67, so next is 144, which is even, and the component is returned with
     * toggleA at 16.
     */
    override fun invoke(): CaptureComponent {
        val step = toggleA + 91
        toggleB = step % 128
        if (step % 2 == 0) {
            createRequest()
            throw NullPointerException()
        }
        val component = createRequest()
        val next = toggleB + 77
        toggleA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return component
    }

    fun createRequest(): CaptureComponent {
        // Any thread id below 2^22 shifts to 0, which gives key 24580. Color.green(0) is 0, so
        // offset is 93, and the length is 28 when the CPU time is positive.
        val key = (24580 - (android.os.Process.myTid() shr 22)).toChar()
        val offset = Color.green(0) + 93
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val length = 29 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        resolveName(key, offset, length, out)
        // The decoded suffix is used only inside error messages. Interning it means every lookup
        // in this call shares one instance.
        val suffix = (out[0] as String).intern()

        // Each getInstance throws as soon as a type is missing, so the first unregistered type
        // aborts construction and no later lookups run.
        val textFilter = getInstance(clearTextFilter::class, suffix)
        val itemAtPosition = getInstance(getItemAtPosition::class, suffix)
        val paddingEnd = getInstance(getPaddingEnd::class, suffix)
        val spannableFactory = getInstance(setSpannableFactory::class, suffix)
        val sdkInjections = getInstance(UnicoCheckLoaderloadSdkInjections110::class, suffix)
        var step = toggleA + 3
        toggleB = step % 128
        val autoFitTextureView = getInstance(AutoFitTextureView::class, suffix)
        step = toggleB + 71
        toggleA = step % 128
        if (step % 2 != 0) {
            val zero = 0
            // An odd step divides by zero and throws ArithmeticException. In the first-call trace
            // step is 74, so this branch is skipped.
            46 / zero
        }
        val scrollBarFadeDuration = getInstance(setScrollBarFadeDuration::class, suffix)
        val base = toggleA
        step = base + 51
        toggleB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        // From a base of 74, step 125 is odd, so no exception is thrown, and toggleB becomes 157 %
        // 128 = 29.
        toggleB = (base + 83) % 128
        val saveInstanceState = getInstance(dispatchSaveInstanceState::class, suffix)
        val eulerrotatevalues = getInstance(setPadding::class, suffix)
        val retryColors = getInstance(accesssetDorothyRetryColorscp::class, suffix)
        val custommediacontroller = getInstance(onDraw::class, suffix)
        val clusterForwardId = getInstance(setNextClusterForwardId::class, suffix)
        val sizeResolver = getInstance(resolveSize::class, suffix)
        val actionModeFinished = getInstance(onSupportActionModeFinished::class, suffix)
        step = toggleA + 121
        toggleB = step % 128
        if (step % 2 == 0) {
            val zero = 0
            63 / zero
        }
        // The arguments follow the constructor's parameter order, not lookup order: sizeResolver
        // is fetched before actionModeFinished but passed after it.
        val component: CaptureComponent = CaptureComponentImpl(
            textFilter,
            itemAtPosition,
            paddingEnd,
            spannableFactory,
            sdkInjections,
            autoFitTextureView,
            scrollBarFadeDuration,
            saveInstanceState,
            eulerrotatevalues,
            retryColors,
            custommediacontroller,
            clusterForwardId,
            actionModeFinished,
            sizeResolver
        )
        step = toggleB + 57
        toggleA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return component
    }

    // Looks up a registered instance; a missing registration ends in NotImplementedError.
    private fun <T : Any> getInstance(type: KClass<T>, suffix: String): T {
        // The cast to T is unchecked, so a registration of the wrong class is not caught inside
        // this method.
        val instance = ECDSA384.getOrNull(type)
            ?: throw NotImplementedError(type.simpleName + suffix)
        @Suppress("UNCHECKED_CAST")
        return instance as T
    }

    /**
     * Returning Nothing tells the compiler that catch blocks ending in this call never fall
     * through.
     */
    private fun rethrow(thrown: Throwable): Nothing = throw thrown

    private fun initByteTable() {
        byteTable = byteArrayOf()
        byteSeed = 121
    }

    /**
     * NaN fails both comparisons and yields -1.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    // Failures of the reflective calls surface as their cause when there is one.
    private inline fun <R> unwrapping(block: () -> R): R {
        try {
            return block()
        } catch (e: Throwable) {
            // A reflective call wraps the callee's exception in InvocationTargetException, and
            // throwing its cause hands the caller the original exception. An exception with no
            // cause is rethrown unchanged.
            throw e.cause ?: e
        }
    }

    /**
     * Builds a string of 1 - 2 * count bytes. The first byte is 101 - 4 * seed, and each later
     * byte subtracts the next entry of byteTable, starting at index 4 - 2 * offset. With count 0,
     * the loop writes one byte and returns a one-character string.
     */
    private fun buildByteString(seed: Byte, offset: Int, count: Int, out: Array<Any?>) {
        var value = 101 - seed * 4
        val table = byteTable
        val doubled = count * 2
        var index = 3 - offset * 2
        val bytes = ByteArray(1 - doubled)
        val last = 0 - doubled
        var position = 0
        // The size-based adjustment applies only when byteTable is null, which cannot happen after
        // the init block has run.
        if (table == null) {
            value += -last
        }
        while (true) {
            index++
            bytes[position] = value.toByte()
            val next = position + 1
            if (position == last) {
                // Each byte is masked to 0 to 255 before it becomes a char, so bytes above 127 do
                // not turn into negative code points.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value += -table!![index]
            position = next
        }
    }

    // Decodes a run of the character table through reflectively resolved helpers.
    private fun resolveName(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        try {
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                // index is captured before the advancing call changes cursor.position, so each
                // result is stored in the slot of the character it came from.
                val index = cursor.position
                val encoded = charTable[offset + cursor.position]
                val first = unwrapping {
                    // The first use resolves the method by name from a class given by
                    // ReflectionCache.loadClass. Later uses take it from the cache under the same
                    // key.
                    var method = ReflectionCache.methods.get(1526814333)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            51 - signOf(pointLength),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 867,
                            (30725 - View.combineMeasuredStates(0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildByteString(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        ReflectionCache.methods.put(1526814333, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                }
                val position = cursor.position.toLong()
                val seed = keySeed
                val decoded = unwrapping {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = seed
                    args[1] = position
                    args[0] = first
                    var method = ReflectionCache.methods.get(790308448)
                    if (method == null) {
                        val classKey = KeyEvent.getModifierMetaStateMask().toByte() + 48
                        val classOffset = 645 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            classKey,
                            classOffset,
                            signOf(complexToFloat).toChar()
                        ) as Class<*>
                        // byteSeed is 121, and 121 and 7 is 1, so nameOffset is 0 and
                        // buildByteString returns a one-character method name.
                        val nameSeed = (byteSeed and 7).toByte()
                        val nameOffset = (nameSeed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildByteString(nameSeed, nameOffset.toInt(), nameOffset.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java
                        )
                        ReflectionCache.methods.put(790308448, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                }
                values[index] = decoded
                // Nothing else in this loop changes cursor.position, so the loop ends only because
                // this call moves it forward.
                unwrapping {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 55,
                            52 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (16897 - View.MeasureSpec.getMode(0)).toChar()
                        ) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                }
                val step = counterA + 51
                counterB = step % 128
            }
            val chars = CharArray(length)
            cursor.position = 0
            val step = counterA + 107
            counterB = step % 128
            while (cursor.position < length) {
                // toInt().toChar() keeps only the low 16 bits of each decoded long.
                chars[cursor.position] = values[cursor.position].toInt().toChar()
                unwrapping {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    // This uses the same cache key as the first pass, so the Method cached there
                    // is normally reused and the fallback rarely runs.
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            signOf(complexToFraction) + 55,
                            52 - TextUtils.getCapsMode("", 0, 0),
                            (View.MeasureSpec.getSize(0) + 16897).toChar()
                        ) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                }
            }
            out[0] = String(chars)
        } catch (undeclared: Throwable) {
            rethrow(undeclared)
        }
    }

    private fun initCharTable() {
        try {
            val table = CharArray(1355)
            // A wrapped ByteBuffer is big-endian by default, so each pair of bytes forms one char,
            // and filling 1355 chars needs 2710 bytes. Any shortfall throws and is rethrown by the
            // catch below.
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(table, 0, 1355)
            charTable = table
            // keySeed is passed as the third argument of the second reflective method for every
            // character that resolveName decodes.
            keySeed = -2384536126928780165L
        } catch (undeclared: Throwable) {
            rethrow(undeclared)
        }
    }
}
