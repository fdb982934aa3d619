/*
 * Supplies a DatabaseProvider the same way. It looks up a DatabaseProviderDependency in
 * ServiceRegistry and wraps it, or throws NotImplementedError with text from decodeString.
 * decodeString expands its input through StreamCipherState.expand using cipherKey. Each character
 * after the first four is combined with one of those four and passed to a reflected method, and
 * then a second reflected method is called on the shared StreamCipherState. Method names come from
 * decodeName, and resolved methods are cached in ReflectionCache.methodCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import java.lang.reflect.Method

internal object DatabaseLookupLambda : () -> DatabaseProvider {

    private var keyBytes: ByteArray? = null

    private var keySeed: Int = 0

    /**
     * Used twice in decodeString: XORed with a constant to seed expand, and passed unchanged to
     * the per-character helper.
     */
    private var cipherKey: Long = 0L

    private var slotA: Int = 0

    /**
     * slotB starts odd and only gets (even slotA + 123) % 128, so it stays odd. That keeps base +
     * 3 even in decodeString and skips its exception branch.
     */
    private var slotB: Int = 1

    private var stateIndex: Int = 0

    private var stateStep: Int = 1

    /**
     * With the starting values, counter = 1 + 111 = 112, so stateIndex becomes 112, which is even.
     */
    init {
        initKeys()
        initCipherKey()
        val counter = stateStep + 111
        stateIndex = counter % 128
        val parity = counter % 2
    }

    /**
     * stateIndex stays even, so (stateIndex + 101) % 128 is odd and checkCounter = stateStep + 103
     * is even. For example, 112 gives stateStep 85 and checkCounter 188, so no exception is
     * thrown.
     */
    override fun invoke(): DatabaseProvider {
        val unused = 2 % 2
        val counter = stateIndex + 101
        stateStep = counter % 128
        val parity = counter % 2
        val store = resolveStore()
        val checkCounter = stateStep + 103
        stateIndex = checkCounter % 128
        if (checkCounter % 2 != 0) {
            throw NullPointerException()
        }
        return store
    }

    // Wraps the registered dependency, or fails when none has been registered.
    fun resolveStore(): DatabaseProvider {
        val binding = ServiceRegistry.getService(DatabaseProviderDependency::class)
        if (binding != null) {
            return DefaultDatabaseProvider(binding as DatabaseProviderDependency)
        }
        val simpleName = DatabaseProviderDependency::class.simpleName
        val seed = KeyEvent.keyCodeFromString("")
        val messageOut = arrayOfNulls<Any>(1)
        decodeString("", seed, messageOut)
        throw NotImplementedError(simpleName + (messageOut[0] as String).intern())
    }

    // Builds the name of a reflectively looked-up method from keyBytes.
    @JvmStatic
    private fun decodeName(base: Byte, start: Byte, size: Byte, out: Array<Any?>) {
        // The length is 1 - size * 4. With size 0 it is 1, so the loop returns after the first
        // byte and never indexes keyBytes.
        var src = 4 - start * 4
        val length = 1 - size * 4
        val bytes = keyBytes
        var value = 106 - base * 4
        val buf = ByteArray(length)
        var pos: Int
        if (bytes == null) {
            value += length
            src++
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            val next = pos + 1
            buf[pos] = value.toByte()
            if (next == length) {
                out[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            value += bytes!![src]
            src++
            pos = next
        }
    }

    // Decodes an obfuscated string; the first four characters of the expanded buffer
    // only seed the decoding and are dropped from the result.
    @JvmStatic
    private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
        val unused = 2 % 2
        val base = slotB
        val counter = base + 1
        slotA = counter % 128
        val parity = counter % 2
        val chars: CharArray?
        if (encoded != null) {
            val check = base + 3
            slotA = check % 128
            if (check % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val state = StreamCipherState()
        // The unsigned literal is converted with toLong to keep its bit pattern, and the result is
        // XORed with cipherKey before the expansion.
        val buffer = StreamCipherState.expand(cipherKey xor 0xc6df1a4dd63d7407uL.toLong(), chars, seed)
        // The first four characters of the buffer act only as a mask for later positions.
        // Processing starts at index 4, and offset counts from 0 there.
        state.index = 4
        while (state.index < buffer.size) {
            val loopCounter = slotA + 123
            slotB = loopCounter % 128
            val loopParity = loopCounter % 2
            state.offset = state.index - 4
            val position = state.index
            // Position i is XORed with buffer[i % 4]. For example, index 6 uses buffer[2].
            val mixed = (buffer[state.index].code xor buffer[state.index % 4].code).toLong()
            val offset = state.offset.toLong()
            val key = cipherKey
            val decodedChar: Char = try {
                val args = arrayOf<Any?>(mixed, offset, key)
                var method = ReflectionCache.methodCache.get(-1754741379)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        44 - Color.argb(0, 0, 0, 0),
                        720 - KeyEvent.keyCodeFromString(""),
                        KeyEvent.normalizeMetaState(0).toChar()
                    ) as Class<*>
                    val one = 1.toByte()
                    val zero = (one - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(one, zero, zero, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ReflectionCache.methodCache.put(-1754741379, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The result overwrites the buffer in place, so the output string is read from this
            // same array.
            buffer[position] = decodedChar
            // Nothing else in this loop changes state.index, so the loop can only end if this call
            // moves it forward.
            try {
                val args = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methodCache.get(1104599672)
                if (method == null) {
                    val classIndex = 27 - MotionEvent.axisFromString("")
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val minVolume = AudioTrack.getMinVolume()
                    val type = ReflectionCache.loadClass(
                        classIndex,
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2277,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val zero = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero, zero, zero, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(1104599672, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The four leading characters are dropped, and the rest becomes the result.
        out[0] = String(buffer, 4, buffer.size - 4)
    }

    // Initializes the byte table used by decodeName.
    @JvmStatic
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keySeed = 194
    }

    // Initializes the key used by decodeString.
    @JvmStatic
    private fun initCipherKey() {
        cipherKey = 5174711563962600091L
    }
}
