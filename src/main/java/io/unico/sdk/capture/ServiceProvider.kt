/*
 * Supplies a registered ServiceHandle through a zero-argument function. invoke updates two state
 * counters and delegates to resolve, which asks ServiceLocator for the ServiceHandle class and
 * returns the cast result, or throws when nothing is registered. The failure messages are built at
 * runtime by decodeText. decodeText pushes each character through two methods found by reflection,
 * cached in ReflectionCache.methodCache under fixed integer keys, and named through decodeBytes.
 * Every step reads or writes the object's shared mutable fields, which init sets before any call,
 * so keyOffset and key are already in place when decodeText first runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Lazily resolves the registered [ServiceHandle] through [ServiceLocator].
 */
internal object ServiceProvider : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Byte source that decodeBytes walks after its first byte; initBytes assigns it.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * initBytes sets this to 2, so each keyOffset - 2 in decodeText gives 0 as the start byte
     * passed to decodeBytes.
     */
    private var keyOffset: Int = 0

    /**
     * decodeText combines each folded character value with this key after it has been xor-ed with
     * a constant; initKey assigns it.
     */
    private var key: Long = 0

    /**
     * counterA and counterB are touched only in decodeText, and stateA and stateB only in init,
     * resolve and invoke. Every new value is a non-negative sum taken modulo 128, so each counter
     * stays in 0..127.
     */
    private var counterA = 0
    private var counterB = 1
    private var stateA = 0
    private var stateB = 1

    /**
     * initBytes runs before the counters are reset and initKey after them. With stateB at 1, step
     * is 112, so stateA becomes 112 and the even parity skips the following block.
     */
    init {
        keyOffset = 0
        initBytes()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initKey()
        val step = stateB + 111
        stateA = step % 128
        if (step % 2 != 0) {
            val unreachable = 85 / 0
        }
    }

    /**
     * Parity of stateA + 23 picks the path. On a first call, invoke has already set stateA to (1 +
     * 115) % 128 = 116, so entry is 139, which is odd, and the lookup goes ahead with stateB set
     * to 11.
     */
    fun resolve(): ServiceHandle {
        val parity = 2 % 2
        val entry = stateA + 23
        stateB = entry % 128
        if (entry % 2 == 0) {
            ServiceLocator.find(ServiceHandle::class)
            throw NullPointerException()
        }
        // A non-null result is tested again on the parity of stateA + 103. With stateA at 116 this
        // gives 219, which is odd, so stateB becomes 91 and the handle is returned.
        val found: Any? = ServiceLocator.find(ServiceHandle::class)
        if (found != null) {
            val check = stateA + 103
            stateB = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            if (found != null) {
                // The as cast throws ClassCastException if the registered object is not a
                // ServiceHandle.
                return found as ServiceHandle
            }
            val seed = 2473 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val message = arrayOfNulls<Any>(1)
            decodeText("", seed, message)
            throw NullPointerException((message[0] as String).intern())
        }
        // When ServiceLocator has nothing for the type, the result is a NotImplementedError whose
        // message is the class's simple name followed by text produced by decodeText. For a
        // positive uptime, compareTo yields 1 and the seed is 39191.
        val simpleName: String? = ServiceHandle::class.simpleName
        val uptimeMillis = SystemClock.uptimeMillis()
        val seed = uptimeMillis.compareTo(0L) + 39190
        val suffix = arrayOfNulls<Any>(1)
        decodeText("", seed, suffix)
        throw NotImplementedError(simpleName + (suffix[0] as String).intern())
    }

    /**
     * Function0 entry point. stateA must be set from stateB before resolve runs, because resolve
     * branches on stateA. Afterwards stateB becomes (stateA + 99) % 128, for example 215 % 128 =
     * 87 after a first call.
     */
    override fun invoke(): Any? {
        val parity = 2 % 2
        val entry = stateB + 115
        stateA = entry % 128
        val handle: ServiceHandle = resolve()
        val exit = stateA + 99
        stateB = exit % 128
        return handle
    }

    private fun initKey() {
        key = 8694437556124446084L
    }

    private fun initBytes() {
        encodedBytes = byteArrayOf()
        keyOffset = 2
    }

    // Decodes the given text with reflectively resolved helpers and stores the result in out[0].
    private fun decodeText(text: String, seed: Int, out: Array<Any?>) {
        val parity = 2 % 2
        val entry = counterA + 125
        counterB = entry % 128
        val chars = text.toCharArray()
        // DecodeState carries the seeded index and the current position into both reflected
        // methods, and it is passed twice to each. This function only resets position to 0, so
        // every loop ends only because the advance method moves position forward.
        val state = DecodeState()
        state.index = seed
        val length = chars.size
        // First pass: one Long per input character, filled from the fold method's result combined
        // with the key.
        val values = LongArray(length)
        state.position = 0
        var error: Throwable? = null
        while (true) {
            // Once the first pass has covered every character, a second pass over the same
            // positions narrows each Long to a Char. It steps through the positions with the same
            // cached advance method.
            if (state.position >= chars.size) {
                val decoded = CharArray(length)
                state.position = 0
                val start = counterA + 21
                counterB = start % 128
                while (true) {
                    if (state.position >= chars.size) {
                        out[0] = String(decoded)
                        return
                    }
                    val step = counterA + 85
                    counterB = step % 128
                    decoded[state.position] = values[state.position].toInt().toChar()
                    try {
                        // Method lookups are cached by integer key. The class load and the name
                        // decoding run only on the first cache miss, and later calls reuse the
                        // stored Method.
                        var advance = ReflectionCache.methodCache.get(-731638236)
                        if (advance == null) {
                            val first = 46 - Color.blue(0)
                            val second = (ViewConfiguration.getPressedStateDuration() shr 16) + 2716
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            // Each loadClass argument adds a constant to the result of a platform
                            // call. For a zero fraction, the comparison term is 0.
                            val type = ReflectionCache.loadClass(
                                first, second,
                                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 45117).toChar()
                            ) as Class<*>
                            val low = (keyOffset - 2).toByte()
                            val high = (low + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // With keyOffset at 2, low is 0, high is 1 and count is (1 - 1) = 0,
                            // so decodeBytes builds a one-byte method name.
                            decodeBytes(low, high.toShort(), (high - 1).toByte().toInt(), name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-731638236, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        error = e
                        break
                    }
                }
                break
            }
            val step = counterA + 33
            counterB = step % 128
            // The parity of counterA + 33 decides how the folded value meets the key. counterA
            // stays 0, so step is 33, which is odd, and the xor branch below runs. The even branch
            // multiplies instead.
            if (step % 2 == 0) {
                val position = state.position
                val c = chars[state.position]
                val folded = try {
                    // The fold method takes the character code and the state twice and returns a
                    // Long. Its Method is cached under its own key, separate from the advance
                    // method.
                    var fold = ReflectionCache.methodCache.get(-1189392097)
                    if (fold == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 27, 2633 - Color.alpha(0),
                            Color.green(0).toChar()
                        ) as Class<*>
                        val low = (keyOffset - 2).toByte()
                        val high = low
                        val name = arrayOfNulls<Any>(1)
                        // Here low and high are both 0, so count is 0 and decodeBytes again yields
                        // one byte.
                        decodeBytes(low, high.toShort(), high.toInt(), name)
                        fold = type.getMethod(
                            name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        ReflectionCache.methodCache.put(-1189392097, fold)
                    }
                    (fold as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    error = e
                    break
                }
                // Multiplicative variant: the folded value is scaled by the key mask rather than
                // xor-ed.
                values[position] = folded * (key xor 0xb1197bfa120771aaUL.toLong())
                try {
                    var advance = ReflectionCache.methodCache.get(-731638236)
                    if (advance == null) {
                        val first = TextUtils.getCapsMode("", 0, 0) + 46
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionCache.loadClass(
                            first,
                            2717 - elapsedCpuTime.compareTo(0L),
                            (45118 - elapsedRealtimeNanos.compareTo(0L)).toChar()
                        ) as Class<*>
                        val low = (keyOffset - 2).toByte()
                        val high = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low, high.toShort(), (high - 1).toByte().toInt(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-731638236, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                    // continue re-enters the loop, which re-tests position against the length. The
                    // break below is reached only after an exception.
                    continue
                } catch (e: Throwable) {
                    error = e
                }
            } else {
                val position = state.position
                val c = chars[state.position]
                val folded = try {
                    var fold = ReflectionCache.methodCache.get(-1189392097)
                    if (fold == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 27,
                            Drawable.resolveOpacity(0, 0) + 2633,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        ) as Class<*>
                        val low = (keyOffset - 2).toByte()
                        val high = low
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low, high.toShort(), high.toInt(), name)
                        fold = type.getMethod(
                            name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        ReflectionCache.methodCache.put(-1189392097, fold)
                    }
                    (fold as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    error = e
                    break
                }
                // Xor variant: the folded value is xor-ed with the same key mask that the
                // multiplicative branch uses.
                values[position] = folded xor (key xor 0xb1197bfa120771aaUL.toLong())
                try {
                    var advance = ReflectionCache.methodCache.get(-731638236)
                    if (advance == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            globalActionKeyTimeout.compareTo(0L) + 45,
                            Gravity.getAbsoluteGravity(0, 0) + 2716,
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 45117).toChar()
                        ) as Class<*>
                        val low = (keyOffset - 2).toByte()
                        val high = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low, high.toShort(), (high - 1).toByte().toInt(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-731638236, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                    continue
                } catch (e: Throwable) {
                    error = e
                }
            }
            break
        }
        // Every exit from the outer loop other than the return follows a caught exception, so
        // error is set here. Method.invoke wraps a thrown exception in InvocationTargetException,
        // so the cause is rethrown when there is one.
        val failure = error!!
        throw failure.cause ?: failure
    }

    /**
     * Builds a string byte by byte into an array of 1 - count * 3 slots. The first byte is shift +
     * 67, or offset + length when there is no source. Each later byte adds the next source byte to
     * the running value, with offset starting at 3 - start * 4 and advancing one per byte.
     */
    private fun decodeBytes(start: Byte, shift: Short, count: Int, out: Array<Any?>) {
        val length = 1 - count * 3
        var value = shift + 67
        var offset = 3 - start * 4
        val source = encodedBytes
        val result = ByteArray(length)
        var i = 0
        if (source == null) {
            value = offset + length
        }
        while (true) {
            offset++
            val next = i + 1
            result[i] = value.toByte()
            // The exit test comes after the write, so at least one byte is always stored. With
            // count 0, length is 1 and the method returns before reading the source.
            if (next == length) {
                // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to a char
                // whose high byte is zero.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            i = next
            value += source!![offset]
        }
    }
}
