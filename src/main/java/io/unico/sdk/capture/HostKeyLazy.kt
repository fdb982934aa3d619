/*
 * Supplies a CaptureComponent when invoked by resolving CaptureDependency from DependencyRegistry
 * and wrapping it in CaptureComponentImpl. If no dependency is registered, it throws
 * NotImplementedError whose message is the dependency's simple name followed by a string built by
 * decodeString. decodeString gets a char array from CharDecoder.decode and runs each character
 * after the first four through two methods loaded by reflection and cached in
 * ReflectionLoader.methodCache. The names of those methods come from decodeBytes, which reads
 * encryptedBytes. The sequence fields are shared counters that invoke and decodeString update
 * modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object HostKeyLazy : Function0<CaptureComponent> {
    private val encryptedBytes = byteArrayOf()
    /**
     * Mixed into decodeString's key and passed as the third argument to every per-character
     * transform call.
     */
    private var hintMask = 1605490637338781553
    private var sequenceStart: Int = 0
    private var sequenceStep: Int = 1
    private var sequenceNext: Int = 1
    private var sequenceIndex: Int = 0

    init {
        // This leaves sequenceStep at 61 (0 + 61 mod 128), and no other code reassigns it.
        val sequence = sequenceStart + 61
        sequenceStep = sequence % 128
    }

    public override fun invoke(): CaptureComponent {
        sequenceStart = (sequenceStep + 39) % 128
        val component = createComponent()
        val sequence = sequenceStep + 61
        sequenceStart = sequence % 128
        // Because sequenceStep stays 61, sequence is always 122, which is even, so this branch is
        // not taken and the component is returned.
        if (sequence % 2 != 0) {
            throw NullPointerException()
        }
        return component
    }

    public fun createComponent(): CaptureComponent {
        val dependency = DependencyRegistry.resolve(CaptureDependency::class)
        // A registered dependency is cast and wrapped; otherwise the error below names the type
        // that was not found.
        if (dependency != null) {
            return CaptureComponentImpl(dependency as CaptureDependency)
        }
        throw NotImplementedError(
            CaptureDependency::class.simpleName + decodeString(
                "",
                ViewConfiguration.getLongPressTimeout() shr 16
            ).intern()
        )
    }

    // Rebuilds a method name from the bytes of encryptedBytes, starting after the given index.
    private fun decodeBytes(length: Int, offset: Short, multiplier: Short, output: Array<Any?>) {
        // Index starts at length + 4 and is incremented before each read, so the first source byte
        // used is at length + 5.
        var index = length + 4
        val source = encryptedBytes
        val last = offset * 2
        var value = multiplier * 4 + 102
        // The output holds offset * 2 + 1 bytes: position 0 gets the starting value multiplier * 4
        // + 102, and each later byte is the previous value minus the next source byte.
        val result = ByteArray(last + 1)
        var position = 0
        if (source == null) {
            value = -index + value
        }
        while (true) {
            index++
            result[position] = value.toByte()
            if (position == last) {
                // With a high byte of 0, this String constructor maps each byte to a char in the
                // range 0 to 255.
                output[0] = java.lang.String(result, 0).toString()
                return
            }
            position++
            value = -source[index] + value
        }
    }

    // Decodes an obfuscated string; each character is transformed by reflectively loaded helper methods.
    private fun decodeString(string: String?, length: Int): String {
        sequenceNext = (sequenceIndex + 11) % 128
        var chars: CharArray? = null
        if (string != null) {
            sequenceNext = (sequenceIndex + 17) % 128
            chars = string.toCharArray()
        }
        val state = CharDecoder()
        val key = 0xc6df1a4dd63d7407u.toLong() xor hintMask
        // The first four chars of res act as a repeating key and are left out of the returned
        // string.
        val res = CharDecoder.decode(key, chars, length)
        state.index = 4
        // The loop never increments state.index itself, so moving forward depends on the advance
        // method changing state.
        while (state.index < res.size) {
            sequenceIndex = (sequenceNext + 15) % 128
            state.offset = state.index - 4
            val position = state.index
            // For example, at index 6 the char is XORed with res[2], and offset is 2.
            val value = (res[state.index].code xor res[state.index % 4].code).toLong()
            val offset = state.offset.toLong()
            val mask = hintMask
            try {
                // Resolved Method objects are cached under fixed integer keys, so each class load
                // and name lookup happens only once per key.
                var transform = ReflectionLoader.methodCache.get(-1754741379)
                if (transform == null) {
                    val loaded = ReflectionLoader.loadClass(
                        43 - android.os.Process.getGidForName(""),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 720,
                        (-16777216 - Color.rgb(0, 0, 0)).toChar()
                    ) as Class<*>
                    val first = (-encryptedBytes[1]).toByte()
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first.toInt(), second.toShort(), second.toShort(), name)
                    transform = loaded.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ReflectionLoader.methodCache.put(-1754741379, transform)
                }
                res[position] = (transform as Method).invoke(null, value, offset, mask) as Char

                var advance = ReflectionLoader.methodCache.get(1104599672)
                if (advance == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val loaded = ReflectionLoader.loadClass(
                        29 - globalActionKeyTimeout.compareTo(0L),
                        Color.green(0) + 2277,
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                    ) as Class<*>
                    val first = encryptedBytes[1]
                    val negated = (-first).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(negated.toInt(), (negated + 1).toByte().toShort(), first.toShort(), name)
                    advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionLoader.methodCache.put(1104599672, advance)
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so rethrowing the cause surfaces the original error.
                throw e.cause ?: e
            }
        }
        val result = String(res, 4, res.size - 4)
        sequenceIndex = (sequenceNext + 45) % 128
        return result
    }
}
