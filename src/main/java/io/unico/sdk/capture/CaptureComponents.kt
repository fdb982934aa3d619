/*
 * Returns the registered CaptureComponent from ServiceLocator, and throws NotImplementedError when
 * none is registered. That error's message is the component's simple class name followed by a
 * string built by decodeString. decodeString prepares a character buffer from key, then rewrites
 * each character from position 4 onward through a method found by reflection, and returns
 * everything after the first four characters. Those Method objects are cached in
 * ReflectionCache.methods, and buildMethodName produces their names from encodedBytes. The init
 * block must set encodedBytes and key before any decoding, and the private counters advance modulo
 * 128 on each call.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * A singleton, so its init block runs once, on first access, before the getter can use the shared
 * counters, table or key.
 */
object CaptureComponents {

    /**
     * Byte table read by buildMethodName; initEncoding sets it to an empty array, so the non-null
     * branch there is the one taken.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedOffset: Int = 0
    /**
     * Set by initKey; decodeString XORs it with a fixed constant for prepare and also passes it
     * unchanged to each per-character call.
     */
    private var key: Long = 0L
    /**
     * callIndex, callIndexB, sequenceIndex and nextSequenceIndex are shared counters kept in
     * 0..127 by the % 128 updates, and some branches below depend on their parity.
     */
    private var callIndex: Int = 0
    private var callIndexB: Int = 0
    private var sequenceIndex: Int = 0
    private var nextSequenceIndex: Int = 0

    /**
     * Order matters: the table and key are set here before any getter call can reach decodeString.
     */
    init {
        initEncoding()
        callIndex = 0
        callIndexB = 1
        sequenceIndex = 0
        nextSequenceIndex = 1
        initKey()
        // With nextSequenceIndex at 1, i is 48, so sequenceIndex starts at 48.
        val i = nextSequenceIndex + 47
        sequenceIndex = i % 128
        val i1 = i % 2
    }

    @JvmStatic
    val componentActivityDelegate: CaptureComponent
        get() {
            val i = 2 % 2
            // On the first call nextSequenceIndex is 1, so i1 is 14; sequenceIndex becomes 14 and,
            // being even, control skips this branch.
            val i1 = nextSequenceIndex + 13
            sequenceIndex = i1 % 128
            if (i1 % 2 != 0) {
                val locator = ServiceLocator
                ServiceLocator.resolve(CaptureComponent::class)
                throw NullPointerException()
            }
            val locator = ServiceLocator
            val resolved = ServiceLocator.resolve(CaptureComponent::class)
            if (resolved != null) {
                // Continuing the trace, 14 + 101 = 115, so nextSequenceIndex becomes 115 and,
                // being odd, the throw below is skipped and the component is returned.
                val i2 = sequenceIndex + 101
                nextSequenceIndex = i2 % 128
                if (i2 % 2 == 0) {
                    throw NullPointerException()
                }
                if (resolved != null) {
                    return resolved as CaptureComponent
                }
                val keyCodeFromString = KeyEvent.keyCodeFromString("")
                val os = arrayOfNulls<Any>(1)
                decodeString("", keyCodeFromString, os)
                val s = (os[0] as java.lang.String).intern()
                throw NullPointerException(s)
            }
            // Reached only when ServiceLocator has no CaptureComponent; the error text joins the
            // simple class name with the decoded suffix.
            val simpleName = CaptureComponent::class.simpleName
            val uptimeMillis = SystemClock.uptimeMillis()
            // Maps the sign of uptimeMillis to -1, 0 or 1 and subtracts 1, so a positive uptime
            // passes 0 to decodeString.
            val i2 = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1
            val os = arrayOfNulls<Any>(1)
            decodeString("", i2, os)
            val s = simpleName + (os[0] as java.lang.String).intern()
            throw NotImplementedError(s)
        }

    // Decodes a key-prepared character buffer through reflectively loaded cipher routines.
    private fun decodeString(s: String?, i: Int, os: Array<Any?>) {
        try {
            val i1 = 2 % 2
            var i2 = callIndexB
            val i3 = i2 + 23
            callIndex = i3 % 128
            val i4 = i3 % 2
            val o: Any?
            if (s != null) {
                i2 += 77
                callIndex = i2 % 128
                if (i2 % 2 != 0) {
                    s.toCharArray()
                    (null as Any).hashCode()
                    throw NullPointerException()
                }
                o = s.toCharArray()
            } else {
                o = s
            }
            val cs = o as CharArray
            val state = StreamCipherState()
            // prepare receives the key XORed with a constant and returns the working buffer; its
            // first four characters act as a header that is mixed into every later character and
            // then dropped.
            val chars = StreamCipherState.prepare(key xor 0xc6df1a4dd63d7407uL.toLong(), cs, i)
            // Starts after the four-character header; offset is the output position, so index 4
            // maps to offset 0.
            state.index = 4
            while (state.index < chars.size) {
                val i5 = callIndexB + 9
                callIndex = i5 % 128
                val i6 = i5 % 2
                state.offset = state.index - 4
                val index = state.index
                // Each character is XORed with a header character chosen by index % 4, for example
                // index 6 uses chars[2], before the reflective call.
                val l = (chars[state.index].code xor chars[state.index % 4].code).toLong()
                val l1 = state.offset.toLong()
                val keyValue = key
                try {
                    // The Method is looked up once under a fixed cache key and then reused for
                    // every later character and every later call.
                    var o1 = ReflectionCache.methods[-1754741379]
                    if (o1 == null) {
                        val c = ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() shr 16) + 44, 719 - ImageFormat.getBitsPerPixel(0), (ViewConfiguration.getTapTimeout() shr 16).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val os2 = arrayOfNulls<Any>(1)
                        buildMethodName(b, b1, (-b1).toByte(), os2)
                        // The target takes three long arguments: the mixed character, its offset
                        // and the key.
                        o1 = c.getMethod(os2[0] as String, *arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!))
                        ReflectionCache.methods.put(-1754741379, o1)
                    }
                    // The result replaces the character in place, so the buffer holds decoded
                    // characters as the loop advances.
                    chars[index] = (o1 as Method).invoke(null, l, l1, keyValue) as Char
                    var o2 = ReflectionCache.methods[1104599672]
                    if (o2 == null) {
                        val c = ReflectionCache.loadClass((ViewConfiguration.getWindowTouchSlop() shr 8) + 28, Drawable.resolveOpacity(0, 0) + 2277, TextUtils.indexOf("", "").toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any>(1)
                        buildMethodName(b, b1, (b1 - 1).toByte(), os2)
                        // The state-advancing method takes two Object parameters and is called
                        // with the same state object for both.
                        o2 = c.getMethod(os2[0] as String, *arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        ReflectionCache.methods.put(1104599672, o2)
                    }
                    // Advances the state to the next character.
                    (o2 as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Method.invoke wraps a thrown exception in InvocationTargetException, so the
                    // cause is rethrown to surface the original error.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Skips the four header characters, so the result is four characters shorter than the
            // prepared buffer.
            os[0] = String(chars, 4, chars.size - 4)
        } catch (undeclared: Throwable) {
            // rethrow throws its argument itself, so the original Throwable propagates unchanged
            // and this outer throw only satisfies the compiler.
            throw rethrow(undeclared)
        }
    }

    private fun initKey() {
        key = 8862897468192118003L
    }

    // Builds a reflective method name from the encoded byte table.
    private fun buildMethodName(b: Byte, b1: Byte, b2: Byte, os: Array<Any?>) {
        // The output length is 1 - b * 4, so b = 0 gives a one-byte name and the loop returns
        // after its first write without reading the table.
        var i = b2 + 4
        val bs = encodedBytes
        val i1 = 1 - b * 4
        var i2 = 106 - b1 * 4
        val bs1 = ByteArray(i1)
        var i3: Int
        // When the table is null, the first byte is instead derived from the starting index.
        if (bs == null) {
            i2 = -i2 + i
            i3 = 0
        } else {
            i3 = 0
        }
        while (true) {
            val i4 = i3 + 1
            bs1[i3] = i2.toByte()
            i++
            if (i4 == i1) {
                // Each byte is masked with 0xff, so every character falls in 0..255 rather than
                // taking a negative byte value.
                os[0] = String(CharArray(bs1.size) { (bs1[it].toInt() and 0xff).toChar() })
                return
            }
            // Each following byte is the previous value minus the next table byte.
            i2 = -bs!![i] + i2
            i3 = i4
        }
    }

    private fun initEncoding() {
        encodedBytes = byteArrayOf()
        encodedOffset = 28
    }

    /**
     * Declared to return RuntimeException but always throws thrown, which lets callers write throw
     * rethrow(e) for any Throwable.
     */
    private fun rethrow(thrown: Throwable): RuntimeException {
        throw thrown
    }

}
