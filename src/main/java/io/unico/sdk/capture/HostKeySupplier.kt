/*
 * Provides a capture component on demand: invoking the object asks a service locator for a
 * LocatedService and wraps it in an adapter, or throws NotImplementedError with a message built by
 * a character-decoding routine. That routine turns each input char into an output char through two
 * static methods found by reflection and cached in ReflectiveLoader.methodCache, then may rotate
 * and reverse the result. The name table and decode key must be set in init before any decoding.
 * Counter fields updated as values modulo 128 gate a NullPointerException in init and invoke.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object HostKeySupplier : () -> Any? {

    private var nameTable: ByteArray? = null
    private var nameSeed: Int = 0
    private var decodeKey: Int = 0

    private var decodeCounter = 0

    private var decodeToggle = 1

    private var invokeCounter = 0

    private var invokeToggle = 1

    /**
     * Runs once on first access; the name table and decode key must be set here because decodeName
     * and decode read them without checks.
     */
    init {
        initNameTable()
        decodeCounter = 0
        decodeToggle = 1
        invokeCounter = 0
        invokeToggle = 1
        initDecodeKey()
        // With invokeToggle reset to 1, step is 48, which is even, so the throw below is not
        // reached.
        val step = invokeToggle + 47
        invokeCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun initDecodeKey() {
        decodeKey = -1870008716
    }

    private fun initNameTable() {
        val bArr = byteArrayOf()
        val i = 207
        nameTable = bArr
        nameSeed = i
    }

    // Builds a method name of count * 4 + 1 bytes from the name table.
    private fun decodeName(offsetByte: Byte, valueByte: Byte, count: Int, out: Array<Any?>) {
        val table = nameTable
        var value = valueByte + 107
        var position = 4 - offsetByte * 4
        // Every call in decode passes a count of 0, so size is 1 and the loop returns after
        // writing only the seed value, without reading the table.
        val size = count * 4 + 1
        val bytes = ByteArray(size)
        var written: Int
        if (table == null) {
            written = 0
            var next = position
            next++
            value = position + value
            position = next
        } else {
            written = 0
        }
        while (true) {
            bytes[written] = value.toByte()
            if (++written == size) {
                // The hibyte constructor maps each byte to a char from 0 to 255 with a zero high
                // byte, so negative bytes are not sign-extended.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val delta = table!![position]
            position++
            value += delta
        }
    }

    // Decodes an obfuscated string: offsets each char, remaps it through a reflectively
    // loaded method, then rotates by shift and optionally reverses the result.
    private fun decode(shift: Int, reverse: Boolean, encoded: String?, offset: Int, length: Int, out: Array<Any?>) {
        val chars: CharArray? = if (encoded != null) {
            val step = decodeCounter + 93
            decodeToggle = step % 128
            encoded.toCharArray()
        } else {
            null
        }
        // The state object is handed to the reflective method below, which can read and change its
        // fields.
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        // state.index is never incremented in this method; the loop moves on only when the invoked
        // method changes it. encoded must be non-null whenever length is above 0.
        while (state.index < length) {
            state.current = chars!![state.index].code
            result[state.index] = (offset + state.current).toChar()
            val position = state.index
            val plain = result[position]
            val key = decodeKey
            // Mixes the offset char with decodeKey through a static (int, int) method whose result
            // is cast to Char.
            val mixed = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = key
                args[0] = plain.code
                // The method is looked up and its one-char name built once, then reused from the
                // shared cache under this key.
                var method = ReflectiveLoader.methodCache[-636811389]
                if (method == null) {
                    val classIndex = KeyEvent.keyCodeFromString("") + 27
                    val classOffset = 2578 - TextUtils.indexOf("", "", 0, 0)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val loaded = ReflectiveLoader.loadClass(
                        classIndex, classOffset,
                        (1 - elapsedRealtime.compareTo(0L)).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first, second, second.toInt(), name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectiveLoader.methodCache[-636811389] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                // gives callers the original exception.
                throw e.cause ?: e
            }
            result[position] = mixed
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                // The same cache key is used in the reverse loop, so whichever loop runs first
                // fills it for the other.
                var method = ReflectiveLoader.methodCache[698798718]
                if (method == null) {
                    val loaded = ReflectiveLoader.loadClass(
                        44 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        TextUtils.getTrimmedLength("") + 1271,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first, second, (second - 1).toByte().toInt(), name)
                    method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectiveLoader.methodCache[698798718] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift, so shift must not exceed length; for example "abcde" with shift 2
        // becomes "cdeab".
        if (shift > 0) {
            val step = decodeToggle + 17
            decodeCounter = step % 128
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // Mirrors the result: with length 4, index 0 takes result[3] and index 3 takes
                // result[0].
                reversed[state.index] = result[length - state.index - 1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectiveLoader.methodCache[698798718]
                    if (method == null) {
                        val loaded = ReflectiveLoader.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 44,
                            1270 - TextUtils.lastIndexOf("", '0', 0, 0),
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, (second - 1).toByte().toInt(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache[698798718] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = decodeCounter + 111
                decodeToggle = step % 128
            }
            result = reversed
        }
        // The final char array, after any rotation and reversal, becomes the single output string.
        out[0] = String(result)
    }

    fun resolveComponent(): SuppliedComponent {
        // A located service wins; the decoded error message below is only built when none is
        // found.
        val located = ServiceLocator.resolve(LocatedService::class)
        if (located != null) {
            return LocatedServiceAdapter(located as LocatedService)
        }
        val simpleName = LocatedService::class.simpleName
        val message = arrayOfNulls<Any>(1)
        decode(
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 19, false,
            "",
            Color.alpha(0) + 205, 28 - (ViewConfiguration.getTouchSlop() shr 8), message
        )
        // The message gets the LocatedService simple name as a prefix and is interned before being
        // thrown.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Starting from invokeToggle 1, before is 82, so invokeCounter is 82 and after is 103, which
     * is odd, so the component is returned.
     */
    override fun invoke(): Any? {
        val before = invokeToggle + 81
        invokeCounter = before % 128
        val component = resolveComponent()
        val after = invokeCounter + 21
        invokeToggle = after % 128
        // As long as invokeToggle stays odd, toggle plus 81 is even, stays even modulo 128, and
        // adding 21 makes after odd again, so this branch is not taken and the odd value carries
        // to the next call.
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return component
    }
}
