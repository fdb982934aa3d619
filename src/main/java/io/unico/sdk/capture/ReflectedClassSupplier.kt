/*
 * Supplies a CaptureModule.Dependency by asking ServiceLocator for a registered instance and
 * returning it. When none is registered, it builds a message from the dependency's simple name
 * plus a string produced by decryptString, and throws NotImplementedError. decryptString
 * transforms characters through two helper methods that RuntimeClassLoader loads and keeps in its
 * methodCache under integer ids. decodeBytes builds the names of those methods from decodeTable.
 * The counters are mutable state held by the object and updated modulo 128 on each call.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing () -> Dependency lets the object be passed wherever a no-argument factory function
 * is expected; invoke delegates to reflectedClass.
 */
internal object ReflectedClassSupplier : () -> CaptureModule.Dependency {
    private var decodeTable: ByteArray? = byteArrayOf()
    private var decodeSeed: Int = 173
    /**
     * Used twice in decryptString: XORed with a fixed constant as the first argument to
     * OffsetDecodeState.prepare, and passed as-is as the third argument of the per-character
     * helper.
     */
    private var keyMask: Long = -3829108832625009044L

    // Counters whose parity selects between equivalent branches.
    private var stateCounterA: Int = 0
    private var stateCounterB: Int = 1
    private var counterA: Int = 0
    private var counterB: Int = 1

    /**
     * Advances counterB once when the object is first used, to (counterA + 109) modulo 128; the
     * parity result is discarded.
     */
    init {
        val r3 = counterA + 109
        counterB = r3 % 128
        val r4 = r3 % 2
    }

    /**
     * Both branches call reflectedClass, so the returned value never depends on counter parity;
     * only the counters change around the call.
     */
    override fun invoke(): CaptureModule.Dependency {
        val r0 = 2 % 2
        val r3 = counterB + 107
        counterA = r3 % 128
        val result: CaptureModule.Dependency
        if (r3 % 2 != 0) {
            result = reflectedClass()
            val r11 = 23 / 0
        } else {
            result = reflectedClass()
        }
        val r2 = counterB + 63
        counterA = r2 % 128
        val r4 = r2 % 2
        return result
    }

    /**
     * Returns the ServiceLocator instance when one is found; otherwise it never returns normally.
     * The key given to decryptString is the sign of the process CPU time (-1, 0 or 1), so any
     * positive elapsed time gives 1.
     */
    fun reflectedClass(): CaptureModule.Dependency {
        val r0 = 2 % 2
        val r3 = counterB + 29
        counterA = r3 % 128
        val r4 = r3 % 2
        val located = ServiceLocator.find(CaptureModule.Dependency::class)
        if (located != null) {
            val r5 = counterB + 79
            counterA = r5 % 128
            val r6 = r5 % 2
            return located as CaptureModule.Dependency
        }
        val simpleName = CaptureModule.Dependency::class.simpleName
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val key = if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1
        val objArr = arrayOfNulls<Any>(1)
        decryptString("", key, objArr)
        // The decoded text is interned and appended to the dependency's simple name to form the
        // error message.
        throw NotImplementedError(simpleName + (objArr[0] as String).intern())
    }

    /**
     * Decodes an obfuscated string. The characters after the four-character header are
     * transformed by helper methods that are loaded reflectively and cached by id.
     */
    private fun decryptString(str: String?, key: Int, objArr: Array<Any?>) {
        var chars: CharArray? = null
        val r1 = 2 % 2
        val r2 = stateCounterB + 85
        stateCounterA = r2 % 128
        if (r2 % 2 != 0) {
            val r3 = 75 / 0
            if (str != null) {
                chars = str.toCharArray()
            }
        } else if (str != null) {
            chars = str.toCharArray()
        }
        // prepare receives the derived mask, the characters and the key, and returns the char
        // array that the loop rewrites in place. The loop starts at 4, so the first four
        // characters are read as a header but never overwritten.
        val state = OffsetDecodeState()
        val decoded = OffsetDecodeState.prepare(keyMask xor 0xc6df1a4dd63d7407UL.toLong(), chars, key)
        state.position = 4
        while (state.position < decoded.size) {
            val r3 = stateCounterB + 7
            stateCounterA = r3 % 128
            val r4 = r3 % 2
            state.offset = state.position - 4
            val position = state.position
            // Each body character is XORed with the header character at position % 4; position 6,
            // for example, pairs with header index 2. The helper also receives the zero-based
            // offset into the body and keyMask.
            val mixed = (decoded[state.position].code xor decoded[state.position % 4].code).toLong()
            val offset = state.offset.toLong()
            val mask = keyMask
            val charValue: Char
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = mask
                args[1] = offset
                args[0] = mixed
                // The Method is resolved once per id and stored in methodCache, so later
                // characters and later calls skip loadClass and decodeBytes.
                var method = RuntimeClassLoader.methodCache.get(-1754741379)
                if (method == null) {
                    val cls = RuntimeClassLoader.loadClass(
                        View.resolveSize(0, 0) + 44,
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 720,
                        (android.os.Process.getGidForName("") + 1).toChar()
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = (b - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    RuntimeClassLoader.methodCache.put(-1754741379, method)
                }
                charValue = (method as Method).invoke(null, *args) as Char
            } catch (th: Throwable) {
                val cause = th.cause
                if (cause != null) {
                    throw cause
                }
                throw th
            }
            decoded[position] = charValue
            // The loop body never increments state.position itself, so the loop ends only because
            // this helper, given the state twice, moves the position forward.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = RuntimeClassLoader.methodCache.get(1104599672)
                if (method == null) {
                    val i5 = (ViewConfiguration.getEdgeSlop() shr 16) + 28
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val cls = RuntimeClassLoader.loadClass(
                        i5,
                        (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2276,
                        (1 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = (b - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1.toShort(), (-b1).toByte().toShort(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    RuntimeClassLoader.methodCache.put(1104599672, method)
                }
                (method as Method).invoke(null, *args)
            } catch (th: Throwable) {
                val cause = th.cause
                if (cause != null) {
                    throw cause
                }
                throw th
            }
        }
        // The result drops the four header characters, so its length is decoded.size - 4.
        objArr[0] = String(decoded, 4, decoded.size - 4)
    }

    // Builds a reflective method name from the byte table.
    private fun decodeBytes(i: Int, s: Short, s1: Short, objArr: Array<Any?>) {
        // Both callers pass i = 0, so length is 1 and the loop stores only the initial value
        // before returning, without reading the table. Longer names take each next byte as the
        // previous value minus the table entry after position, which starts at s + 4.
        var position = s + 4
        val table = decodeTable
        var value = s1 * 4 + 102
        val length = i * 2 + 1
        val bytes = ByteArray(length)
        var index: Int
        if (table == null) {
            // Without a table, the initial value is negated and offset by the length instead.
            value = -value + length
            index = 0
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            if (++index == length) {
                objArr[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value = -table!![position] + value
        }
    }
}
