/*
 * Produces a DisplayContextBase on demand by looking up a SessionProvider through ServiceLocator
 * and wrapping it in SessionDisplayContext. If no provider is registered, it throws
 * NotImplementedError whose message is built by decodeString. decodeString and decodeName turn
 * stored codes into text by mapping through an alphabet table, an offset and a shift. Helper
 * methods are found by reflection and kept in ReflectionCache.methodCache under fixed integer
 * keys. The init block sets cipherBytes, keyMask, alphabet, seed and both mode flags before any
 * call, and the parity of the mod-128 counters chooses among branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Supplies the display context built from the registered [SessionProvider].
 */
internal object DisplayContextLoader : () -> DisplayContextBase {

    /**
     * Byte source that decodeName reads to build reflected method names; decodeString also reads
     * index 1 from it.
     */
    private var cipherBytes: ByteArray? = null
    /**
     * Only its low two bits are used, to derive the decodeName arguments for the step-helper
     * lookup.
     */
    private var keyMask: Int = 0
    private var alphabet: CharArray? = null
    private var reverseMode: Boolean = false
    private var encodeMode: Boolean = false
    private var seed: Int = 0
    private var decodeSeed: Int = 0
    private var decodeValue: Int = 0
    private var flowValue: Int = 0
    private var flowSeed: Int = 0

    /**
     * Runs once, on first access to the object, so cipher and flag state is in place before invoke
     * or resolveDisplayContext reads it.
     */
    init {
        initCipher()
        decodeSeed = 0
        decodeValue = 1
        flowValue = 0
        flowSeed = 1
        initFlags()
        // flowSeed is 1 here, so step is 54 and flowValue becomes 54; 54 is even, so the branch is
        // not taken.
        val step = flowSeed + 53
        flowValue = step % 128
        if (step % 2 != 0) {
            val unused = 96 / 0
        }
    }

    /**
     * Implements the function type, so callers can use this object wherever a () ->
     * DisplayContextBase is expected.
     */
    override fun invoke(): DisplayContextBase {
        val unused = 2 % 2
        // flowSeed is written only in init and stays 1, so step is 38, flowValue becomes 38, and
        // the even parity leads straight to the normal resolve below.
        val step = flowSeed + 37
        flowValue = step % 128
        if (step % 2 != 0) {
            resolveDisplayContext()
            throw NullPointerException()
        }
        val context = resolveDisplayContext()
        // next is 62, so flowValue becomes 62; parity is computed but not used.
        val next = flowSeed + 61
        flowValue = next % 128
        val parity = next % 2
        return context
    }

    fun resolveDisplayContext(): DisplayContextBase {
        // A null result means no SessionProvider was registered and leads to the error below
        // instead of a context.
        val provider = ServiceLocator.resolve(SessionProvider::class)
        if (provider == null) {
            val simpleName = SessionProvider::class.simpleName
            val out = arrayOfNulls<Any>(1)
            // Passes no codes and no chars, so the result depends on the mode flags and the bytes
            // argument; the decoded text lands in out[0] and is appended to the provider's simple
            // name.
            decodeString(null, 127 - ExpandableListView.getPackedPositionType(0L), null, "", out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        return SessionDisplayContext(provider as SessionProvider) as DisplayContextBase
    }

    /**
     * Decodes an obfuscated string literal and stores the result in `out[0]`.
     */
    private fun decodeString(codes: IntArray?, offset: Int, chars: String?, bytes: String?, out: Array<Any?>) {
        val unused = 2 % 2
        // A null bytes argument leaves data null; otherwise the string is encoded with the named
        // charset.
        val data = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
        val text = chars?.toCharArray()
        // DecodeState carries index and length, and it is handed to the reflected step helper,
        // which can read and change both.
        val state = DecodeState()
        var table = alphabet
        if (table != null) {
            val step = decodeSeed + 69
            decodeValue = step % 128
            val length: Int
            val mapped: CharArray
            // Both parity branches allocate the same size, so parity only changes which counter
            // values get written.
            if (step % 2 == 0) {
                length = table.size
                mapped = CharArray(length)
            } else {
                length = table.size
                mapped = CharArray(length)
            }
            for (index in 0 until length) {
                val turn = decodeValue + 35
                decodeSeed = turn % 128
                val parity = turn % 2
                val code = table[index]
                // Each alphabet character is replaced by the result of a reflected static method
                // taking an int and returning Char. An empty alphabet gives an empty mapped table.
                val mappedChar = try {
                    val args = arrayOf<Any?>(code.code)
                    // On the first miss, the owning class is loaded and the name is built by
                    // decodeName before the method is stored. Later calls reuse the cached Method.
                    var method = ReflectionCache.methodCache.get(1989253885)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            27 - Color.alpha(0),
                            2440 - (KeyEvent.getMaxKeyCode() shr 16),
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val first = (cipherBytes!![1] - 1).toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, second.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(1989253885, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown errors, so the underlying cause is rethrown when
                    // there is one; otherwise the original throwable is rethrown.
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
                mapped[index] = mappedChar
            }
            table = mapped
        }

        // The shift applied to every output character comes from a reflected Int-to-Int method
        // called with seed.
        val seedValue = seed
        val shift = try {
            val args = arrayOf<Any?>(seedValue)
            var method = ReflectionCache.methodCache.get(2121126195)
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    59 - Gravity.getAbsoluteGravity(0, 0),
                    1722 - (ViewConfiguration.getTouchSlop() shr 8),
                    TextUtils.getTrimmedLength("").toChar()
                ) as Class<*>
                val first = cipherBytes!![1]
                val second = (first - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(first, second, second.toInt(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(2121126195, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) throw cause
            throw e
        }

        // encodeMode is checked first, so the reverseMode and codes paths run only when it is
        // false.
        if (encodeMode) {
            val turn = decodeSeed + 89
            decodeValue = turn % 128
            val result: CharArray
            if (turn % 2 == 0) {
                state.length = data!!.size
                result = CharArray(state.length)
            } else {
                state.length = data!!.size
                result = CharArray(state.length)
            }
            state.index = 0
            // The loop body never increments state.index itself; the loop ends only because the
            // reflected helper, given state twice, advances it.
            while (state.index < state.length) {
                val step = decodeValue + 31
                decodeSeed = step % 128
                if (step % 2 != 0) {
                    result[state.index] = (table!![data!![state.length ushr state.index] / offset].code shr shift).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectionCache.methodCache.get(-511316555)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 34,
                                (KeyEvent.getMaxKeyCode() shr 16) + 2818,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            // With keyMask 46, first is 2 and second is 0, so decodeName gets
                            // count 0 and builds a one-byte name.
                            val first = (keyMask and 3).toByte()
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second, second.toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) throw cause
                        throw e
                    }
                } else {
                    // Reads data back to front: with length 3, index 0 reads data[2]. The value
                    // plus offset indexes the table, and shift is subtracted from the char code.
                    result[state.index] = (table!![data!![state.length - 1 - state.index] + offset].code - shift).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectionCache.methodCache.get(-511316555)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 35,
                                2818 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                KeyEvent.normalizeMetaState(0).toChar()
                            ) as Class<*>
                            val first = (keyMask and 3).toByte()
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second, second.toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) throw cause
                        throw e
                    }
                }
            }
            out[0] = String(result)
            return
        }

        if (reverseMode) {
            // Same back-to-front walk over chars, but offset is subtracted before the table
            // lookup.
            state.length = text!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                result[state.index] = (table!![text[state.length - 1 - state.index].code - offset].code - shift).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectionCache.methodCache.get(-511316555)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            34 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            TextUtils.indexOf("", '0', 0, 0) + 2819,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val first = (keyMask and 3).toByte()
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, second.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-511316555, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
            }
            out[0] = String(result)
            return
        }

        // Plain path over codes, with the index advanced locally: with two codes, result[0] comes
        // from codes[1] - offset and result[1] from codes[0] - offset.
        var next = 0
        state.length = codes!!.size
        val result = CharArray(state.length)
        while (true) {
            state.index = next
            if (state.index >= state.length) {
                break
            }
            result[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - shift).toChar()
            next = state.index + 1
        }
        out[0] = String(result)
    }

    /**
     * Sets both modes to true, so decodeString takes the encodeMode path. The alphabet is empty,
     * which makes the mapping loop do nothing.
     */
    private fun initFlags() {
        reverseMode = true
        encodeMode = true
        alphabet = charArrayOf()
        seed = 224900902
    }

    /**
     * Decodes a reflective method name from [cipherBytes] and stores it in `out[0]`.
     */
    private fun decodeName(first: Byte, second: Byte, count: Int, out: Array<Any?>) {
        val source = cipherBytes
        var position = 4 - second * 4
        var value = first + 109
        val last = count * 4
        val buffer = ByteArray(last + 1)
        var index = -1
        // When cipherBytes is null, value is reset to last minus the starting position, and
        // position moves one place ahead.
        if (source == null) {
            var nextPosition = position
            nextPosition++
            value = last + -position
            position = nextPosition
            index = -1
        }
        while (true) {
            index++
            buffer[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has the same length
                // as the buffer.
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![position]
            position++
            value += -delta
        }
    }

    /**
     * Must run before any decodeName call, since decodeName and the step-helper lookups read
     * cipherBytes and keyMask.
     */
    private fun initCipher() {
        cipherBytes = byteArrayOf()
        keyMask = 46
    }
}
