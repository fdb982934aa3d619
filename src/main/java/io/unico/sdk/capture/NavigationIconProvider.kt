/*
 * Supplies the registered NavigationIcon implementation by looking it up in ServiceLocator, and
 * exposes it both as a property and as a Kotlin function value. Each entry point updates a pair of
 * counters modulo 128, and their parity decides whether a call returns or throws. When no service
 * is registered, the getter builds its error message with decodeString. decodeString shifts each
 * char by a key, passes it through methods found by reflection and cached in
 * DynamicClasses.methodCache, then may rotate and reverse the result. decodeBytes supplies the
 * names of those methods from encodedBytes, which initEncoded sets during init.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing () -> NavigationIcon lets the object be passed wherever a provider function is
 * expected; invoke delegates to the navigationIcon getter.
 */
internal object NavigationIconProvider : () -> NavigationIcon {

    /**
     * decodeBytes reads this array with a running index; it is not read when the output length is
     * one byte.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedLength: Int = 0
    /**
     * Passed as the second argument to the cached transform method for every char that
     * decodeString handles.
     */
    private var decodeKey: Int = 0
    /**
     * decodeString updates this pair alternately: each new value is the other plus a constant,
     * taken modulo 128, so both stay in 0..127.
     */
    private var decodeCounter: Int = 0
    private var decodeCounterAlt: Int = 0
    /**
     * The getter and invoke update this pair the same way, and its parity at certain steps decides
     * whether a NullPointerException is thrown.
     */
    private var callCounter: Int = 0
    private var callCounterAlt: Int = 0

    init {
        initEncoded()
        decodeCounter = 0
        decodeCounterAlt = 1
        callCounter = 0
        callCounterAlt = 1

        initDispatchHint()
        // With callCounterAlt set to 1 just above, temp1 is 112, which is even, so initialisation
        // completes without throwing.
        val temp1 = callCounterAlt + 111
        callCounter = temp1 % 128
        if (temp1 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    val navigationIcon: NavigationIcon
        get() {
            // On the first call after init, callCounterAlt is 1, so entry is 16, which is even,
            // and the lookup below runs.
            val entry = callCounterAlt + 15
            callCounter = entry % 128
            if (entry % 2 != 0) {
                ServiceLocator.getService(NavigationIcon::class)
                throw NullPointerException()
            }
            val service = ServiceLocator.getService(NavigationIcon::class)
            // With no registered service, the getter decodes a message suffix and throws
            // NotImplementedError naming the NavigationIcon class. MeasureSpec.getMode(0) and
            // Color.alpha(0) are both 0, so bias is 20 and key is 176.
            if (service == null) {
                val message = arrayOfNulls<Any>(1)
                decodeString(
                    20 - View.MeasureSpec.getMode(0),
                    true,
                    "",
                    Color.alpha(0) + 176,
                    SystemClock.elapsedRealtimeNanos().compareTo(0L) + 27,
                    message
                )
                // intern returns the canonical instance of the decoded suffix before it is
                // appended to the class name.
                throw NotImplementedError(NavigationIcon::class.simpleName + (message[0] as String).intern())
            }
            // The counters advance again before returning, so each successful call leaves them in
            // a new state modulo 128.
            val step = callCounter + 121
            val stepAlt = step % 128
            callCounterAlt = stepAlt
            val icon = service as NavigationIcon
            val next = stepAlt + 5
            callCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return icon
        }

    /**
     * Records entry in callCounterAlt, delegates to the getter, and checks the parity of the exit
     * value before returning the same instance.
     */
    override fun invoke(): NavigationIcon {
        val entry = callCounter + 17
        callCounterAlt = entry % 128
        val icon = navigationIcon
        val exit = callCounter + 31
        callCounterAlt = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return icon
    }

    private fun initDispatchHint() {
        decodeKey = -1870008749
    }

    private fun initEncoded() {
        encodedBytes = byteArrayOf()
        encodedLength = 252
    }

    /**
     * Builds padding * 2 + 1 bytes. The first byte is 108 - seed, and each later byte is the
     * previous one plus the next encodedBytes entry. With padding 0, as in every call here, the
     * output is a single byte that depends on seed alone.
     */
    private fun decodeBytes(length: Short, seed: Int, padding: Short, result: Array<Any?>) {
        val targetLength = padding * 2
        var prev = 108 - seed
        val encoded = encodedBytes
        var index = 3 - length * 2
        var cursor = 0
        val output = ByteArray(targetLength + 1)

        if (encoded == null) {
            prev += index
        }
        while (true) {
            index++
            output[cursor] = prev.toByte()
            // The check comes after the write, so the loop fills targetLength + 1 bytes, which is
            // the size of output.
            if (cursor == targetLength) break
            cursor++
            prev += encoded!![index]
        }
        // Each byte becomes a char with a zero high byte
        result[0] = String(CharArray(output.size) { (output[it].toInt() and 0xff).toChar() })
    }

    // Shifts each char by the key, transforms it through cached reflective helpers,
    // then optionally rotates by the bias and reverses the result
    private fun decodeString(
        bias: Int,
        reverse: Boolean,
        seedString: String?,
        key: Int,
        length: Int,
        result: Array<Any?>
    ) {
        try {
            val seed: CharArray?
            if (seedString != null) {
                seed = seedString.toCharArray()
                val temp1 = decodeCounterAlt + 15
                decodeCounter = temp1 % 128
            } else {
                seed = null
            }
            // The loop below never increments the index itself; buffer.index moves only through
            // the reflective advance call, which receives the cursor.
            val buffer = DecodeCursor()
            var output = CharArray(length)
            buffer.index = 0
            while (buffer.index < length) {
                val temp1 = decodeCounter + 51
                decodeCounterAlt = temp1 % 128
                buffer.current = seed!![buffer.index]
                output[buffer.index] = (key + buffer.current.code).toChar()
                val position = buffer.index
                val encoded = output[position]
                val hint = decodeKey
                // Methods are resolved once through DynamicClasses.loadClass and a name from
                // decodeBytes, then stored under an integer key and reused on later calls.
                var transform: Any? = DynamicClasses.methodCache[-636811389]
                if (transform == null) {
                    val type = DynamicClasses.loadClass(
                        View.getDefaultSize(0, 0) + 27,
                        2578 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        TextUtils.indexOf("", "", 0, 0).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1, 0, name)
                    transform = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    DynamicClasses.methodCache[-636811389] = transform
                }
                // The transform receives the shifted char code and decodeKey and returns the char
                // that replaces it in place.
                output[position] = (transform as Method).invoke(null, encoded.code, hint) as Char
                var advance: Any? = DynamicClasses.methodCache[698798718]
                if (advance == null) {
                    val type = DynamicClasses.loadClass(
                        43 - TextUtils.lastIndexOf("", '0'),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1272,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    DynamicClasses.methodCache[698798718] = advance
                }
                (advance as Method).invoke(null, buffer, buffer)
            }
            // This step rotates left by bias. For example, with length 5 and bias 2, old positions
            // 2..4 move to 0..2 and old positions 0..1 move to 3..4. A bias greater than length
            // would make arraycopy throw.
            if (bias > 0) {
                val temp1 = decodeCounterAlt + 61
                decodeCounter = temp1 % 128
                buffer.shift = bias
                val newOutput = CharArray(length)
                System.arraycopy(output, 0, newOutput, 0, length)
                System.arraycopy(newOutput, 0, output, length - buffer.shift, buffer.shift)
                System.arraycopy(newOutput, buffer.shift, output, 0, length - buffer.shift)
                val temp2 = decodeCounter + 81
                decodeCounterAlt = temp2 % 128
            }
            // The reversed chars go into a separate array, so reads from output are never affected
            // by writes made earlier in the same pass.
            if (reverse) {
                val newOutput = CharArray(length)
                buffer.index = 0
                while (buffer.index < length) {
                    val temp = decodeCounterAlt + 1
                    decodeCounter = temp % 128
                    if (temp % 2 != 0) {
                        newOutput[buffer.index] = output[(buffer.index + length) ushr 1]
                        var advance: Any? = DynamicClasses.methodCache[698798718]
                        if (advance == null) {
                            val type = DynamicClasses.loadClass(
                                (Process.myTid() shr 22) + 44,
                                1271 - View.MeasureSpec.getMode(0),
                                (MotionEvent.axisFromString("") + 1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DynamicClasses.methodCache[698798718] = advance
                        }
                        (advance as Method).invoke(null, buffer, buffer)
                    } else {
                        // This mirrors positions: with length 4, index 0 takes output[3] and index
                        // 3 takes output[0].
                        newOutput[buffer.index] = output[length - buffer.index - 1]
                        var advance: Any? = DynamicClasses.methodCache[698798718]
                        if (advance == null) {
                            val type = DynamicClasses.loadClass(
                                Color.alpha(0) + 44,
                                1271 - View.combineMeasuredStates(0, 0),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DynamicClasses.methodCache[698798718] = advance
                        }
                        (advance as Method).invoke(null, buffer, buffer)
                    }
                }
                output = newOutput
            }
            // The decoded string is returned through the one-element result array, like the other
            // decode helpers do.
            result[0] = String(output)
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps the wrapper that reflective invoke puts around an
            // exception, so callers see the underlying throwable.
            throw e.cause ?: e
        }
    }

}
