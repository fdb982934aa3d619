package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Acts as a zero-argument function that produces a CaptureProvider: invoke delegates to
 * createProvider, which resolves a CaptureDependency from ServiceLocator and wraps it in
 * DefaultCaptureProvider. When resolution returns null, createProvider builds a message with
 * decode and throws NotImplementedError. decode copies a slice of charTable and transforms it
 * through static methods that are loaded by reflection and cached in ReflectionCache under fixed
 * integer keys; decodeName builds the names of those methods from nameData. The init block must
 * fill nameData and charTable before decode or decodeName run, and each function shares and
 * updates the small counter fields as it goes.
 */
internal object CaptureProviderFactory : () -> CaptureProvider {

    /**
     * Byte deltas that decodeName sums to build method names; set by initNameData.
     */
    private var nameData: ByteArray? = null
    /**
     * Masked at the third reflective lookup in decode to derive a decodeName seed, so changing it
     * changes the name built there.
     */
    private var nameSeed: Int = 0
    /**
     * Source characters for decode; each one is mapped through a reflective call before slicing
     * when this is non-null.
     */
    private var charTable: CharArray? = null
    /**
     * The decode and invoke counters below are always reduced modulo 128, keeping them in 0..127.
     */
    private var decodeState: Int = 0
    private var decodeStateNext: Int = 1
    private var invokeState: Int = 0
    private var invokeStateNext: Int = 1

    /**
     * nameSeed is zeroed first and then overwritten to 134 by initNameData, so the value set by
     * initNameData is the one decode sees.
     */
    init {
        nameSeed = 0
        initNameData()
        decodeState = 0
        decodeStateNext = 1
        invokeState = 0
        invokeStateNext = 1
        initCharTable()
        // Advances the invoke counter from its partner and keeps it within 0..127.
        val step = invokeStateNext + 67
        invokeState = step % 128
        if (step % 2 != 0) {
            val trap = 74 / 0
        }
    }

    override fun invoke(): CaptureProvider {
        val first = invokeState + 89
        invokeStateNext = first % 128
        // createProvider does the real work; the counter updates around it do not touch the
        // provider.
        val provider = createProvider()
        val second = invokeState + 23
        invokeStateNext = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return provider
    }

    fun createProvider(): CaptureProvider {
        // The run block executes only when the locator returns null, and it always ends by
        // throwing.
        val dependency = ServiceLocator.resolve(CaptureDependency::class) ?: run {
            val simpleName = CaptureDependency::class.simpleName
            val parts = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decode("", parts, true, out)
            // The error message is the dependency's simple name followed by the decoded text,
            // interned into the JVM string pool.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        return DefaultCaptureProvider(dependency as CaptureDependency) as CaptureProvider
    }

    // Builds a string from a slice of the character table; each character is
    // transformed by methods that are looked up reflectively and cached.
    private fun decode(source: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
        // A null source skips the per-character flag pass below entirely, because bytes stays
        // null.
        val bytes = source?.toByteArray(charset(""))
        val cursor = DecodeCursor()
        // params is read as start, length, offset and rotation, so it must hold at least four
        // entries.
        val start = params[0]
        val length = params[1]
        val offset = params[2]
        val rotation = params[3]

        var table = charTable
        if (table != null) {
            val step = decodeState + 85
            decodeStateNext = step % 128
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                val code = table[i]
                mapped[i] = try {
                    // The method is looked up once and cached under this key, so later characters
                    // reuse it without reflection.
                    var method: Any? = ReflectionCache.methods.get(192865687)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.getTrimmedLength("") + 28,
                            (KeyEvent.getMaxKeyCode() shr 16) + 2762,
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), (second - 1).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(192865687, method)
                    }
                    (method as Method).invoke(null, code.code) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps thrown exceptions; rethrowing the cause lets callers
                    // see the original exception instead of the wrapper.
                    throw e.cause ?: e
                }
            }
            table = mapped
        }

        var chars = CharArray(length)
        // Requires start + length to lie within the table, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(table, start, chars, 0, length)

        if (bytes != null) {
            val step = decodeState + 71
            decodeStateNext = step % 128
            val decoded = CharArray(length)
            cursor.index = 0
            var previous = '\u0000'
            while (cursor.index < length) {
                // A flag byte of 1 selects one two-argument transform and any other value selects
                // a second one; both receive the current character and the previously decoded one.
                if (bytes[cursor.index] == 1.toByte()) {
                    val position = cursor.index
                    val current = chars[cursor.index]
                    decoded[position] = try {
                        var method: Any? = ReflectionCache.methods.get(-906496827)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                53 - Color.alpha(0),
                                2388 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 38561).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), (second - 1).toByte().toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(-906496827, method)
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val position = cursor.index
                    val current = chars[cursor.index]
                    decoded[position] = try {
                        var method: Any? = ReflectionCache.methods.get(1875659467)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                29 - TextUtils.getOffsetAfter("", 0),
                                android.os.Process.getGidForName("") + 3114,
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 26766).toChar()
                            ) as Class<*>
                            val first = (nameSeed and 0xb).toByte()
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), (second - 1).toByte().toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(1875659467, method)
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val next = decodeState + 115
                    decodeStateNext = next % 128
                }
                // The chain uses the decoded output, not the raw input, so each result depends on
                // every earlier result.
                previous = decoded[cursor.index]
                try {
                    var method: Any? = ReflectionCache.methods.get(266633811)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            28 - (ViewConfiguration.getTouchSlop() shr 8),
                            2095 - (ViewConfiguration.getTouchSlop() shr 8),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val second: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(56.toByte(), second.toShort(), (second - 1).toByte().toShort(), name)
                        // The loop has no other increment, so it terminates only because this call
                        // moves cursor.index forward.
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(266633811, method)
                    }
                    // Advances the cursor.
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = decoded
        }

        // Rotates left by rotation places: with "abcde" and rotation 2, tail is 3, "ab" lands at
        // positions 3 and 4 and "cde" at 0 to 2, giving "cdeab". A rotation larger than length
        // makes tail negative and arraycopy throws.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val tail = length - rotation
            System.arraycopy(copy, 0, chars, tail, rotation)
            System.arraycopy(copy, rotation, chars, 0, tail)
        }

        // Reverses the working chars in place of the rotated ones, so "abc" becomes "cba".
        if (reverse) {
            val step = decodeState + 47
            decodeStateNext = step % 128
            val reversed = CharArray(length)
            var next = 0
            while (true) {
                cursor.index = next
                if (cursor.index >= length) {
                    break
                }
                reversed[cursor.index] = chars[length - cursor.index - 1]
                next = cursor.index + 1
            }
            chars = reversed
        }

        // Subtracts params[2] from every character; with offset 3, 'd' becomes 'a'.
        if (offset > 0) {
            var next = 0
            while (true) {
                cursor.index = next
                if (cursor.index >= length) {
                    break
                }
                chars[cursor.index] = chars[cursor.index] - params[2]
                next = cursor.index + 1
            }
        }

        val result = String(chars)
        val step = decodeStateNext + 109
        decodeState = step % 128
        if (step % 2 != 0) {
            val trap = 97 / 0
        }
        // The result is returned through the single-slot out array, which callers then read at
        // index 0.
        out[0] = result
    }

    fun initCharTable() {
        charTable = charArrayOf()
    }

    // Builds a method name from the running sums over nameData.
    private fun decodeName(seed: Byte, countParam: Short, indexParam: Short, out: Array<Any?>) {
        val data = nameData
        // Byte k of the result is the starting value plus data[indexParam + 5] through
        // data[indexParam + 4 + k], each truncated to 8 bits by toByte.
        var value = 121 - seed
        // For example countParam 2 gives a 7-byte result; countParam 0 gives one byte and never
        // reads data.
        val size = countParam * 3 + 1
        var index = indexParam + 4
        val result = ByteArray(size)
        var position = 0
        // With no data the starting value is replaced, but data is still dereferenced once more
        // than one byte is needed.
        if (data == null) {
            value = size + index
        }
        while (true) {
            result[position] = value.toByte()
            position++
            index++
            if (position == size) {
                // ISO_8859_1 maps each byte to exactly one character, so the string length equals
                // size.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value += data!![index]
        }
    }

    fun initNameData() {
        // nameSeed is set here as well, which is why the zero assigned just before this call in
        // init does not last.
        nameData = byteArrayOf()
        nameSeed = 134
    }
}
