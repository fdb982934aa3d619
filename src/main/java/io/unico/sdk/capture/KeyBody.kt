/*
 * Holds one key string that Gson fills from the JSON field keyBody, compares and hashes instances
 * by that string alone, and prints it in toString after a prefix built by the companion's decode
 * routine. decode first remaps the companion's alphabet through a char function loaded by
 * reflection, gets a shift value through a reflected int function, then turns each input byte,
 * char or code into a table lookup minus that shift. Each reflected method is resolved once, named
 * through decodeName from nameBytes, and kept in ReflectionCache.methodCache under a fixed integer
 * key. The companion's counters and seeds are shared mutable state that the calls step modulo 128,
 * and the parity of each step picks a branch.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Instances never change, and keyBody is private, so equals, hashCode and toString are its only
 * readers.
 */
class KeyBody(
    @SerializedName("keyBody") private val keyBody: String
) {
    /**
     * This static state is shared by every KeyBody, and both the instance methods and decode read
     * and write the counters below.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameOffset: Int = 0

        /**
         * nameBytes and nameOffset are declared above this block, so they are set before it runs.
         * The fields declared below it are set afterwards, so this block must not read them.
         */
        init {
            nameOffset = 0
            initNameBytes()
        }

        private var decodeCounter = 0
        private var decodeSeed = 1
        private var callCounter = 0
        private var callSeed = 1
        private var useCharInput = true
        private var useByteInput = true
        private var alphabet: CharArray? = charArrayOf()
        private var alphabetShift = 224900785

        // Decodes a string through the shifted alphabet; the helpers are looked up reflectively and cached.
        private fun decode(codes: IntArray?, offset: Int, text: String?, encoded: String?, out: Array<Any?>) {
            val unused = 2 % 2
            // ISO-8859-1 maps each char from 0 to 255 to one byte, so the byte path gets one byte
            // per character. A null encoded leaves bytes null, and the byte path's !! then throws.
            val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val chars: CharArray?
            if (text != null) {
                // Steps the shared seed by 53 and keeps the result below 128, and its parity picks
                // the branch. With decodeSeed 1 the step is 54, so decodeCounter becomes 54 and
                // the else branch runs.
                val step = decodeSeed + 53
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    chars = text.toCharArray()
                    val unusedQuotient = 53 / 0
                } else {
                    chars = text.toCharArray()
                }
            } else {
                chars = null
            }
            val state = CipherState()
            var table = alphabet
            // A null alphabet skips the remap and leaves table null, so the later table!! lookups
            // would throw.
            if (table != null) {
                val step = decodeCounter + 19
                decodeSeed = step % 128
                val length: Int
                val decoded: CharArray
                var position: Int
                if (step % 2 == 0) {
                    length = table.size
                    decoded = CharArray(length)
                    position = 1
                } else {
                    length = table.size
                    decoded = CharArray(length)
                    position = 0
                }
                while (position < length) {
                    val loopStep = decodeSeed + 35
                    decodeCounter = loopStep % 128
                    val loopParity = loopStep % 2
                    val c = table[position]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        // The char-to-char method is resolved only on the first cache miss and is
                        // then served under this key. Its name comes from decodeName with key
                        // nameOffset + 2.
                        var method = ReflectionCache.methodCache.get(1989253885)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "") + 27,
                                (KeyEvent.getMaxKeyCode() shr 16) + 2440,
                                TextUtils.indexOf("", "").toChar()
                            ) as Class<*>
                            val nameKey = nameOffset.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toShort(), nameKey.toShort(), (nameKey + 2).toByte(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Integer.TYPE)
                            ReflectionCache.methodCache.put(1989253885, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exception in InvocationTargetException,
                        // so unwrapping it lets callers see the reflected method's own exception.
                        // A failure with no cause, such as a missing method, is rethrown as it is.
                        throw e.cause ?: e
                    }
                    decoded[position] = charValue
                    position++
                }
                table = decoded
            }
            // The shift subtracted from every output char is not alphabetShift itself but what the
            // reflected int function returns for it. That function is resolved with name key
            // nameOffset + 1.
            val shift = alphabetShift
            val intValue = try {
                val args = arrayOf<Any?>(shift)
                var method = ReflectionCache.methodCache.get(2121126195)
                if (method == null) {
                    val first = Color.green(0) + 59
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val cls = ReflectionCache.loadClass(
                        first,
                        1723 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                    ) as Class<*>
                    val nameKey = nameOffset.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameKey.toShort(), nameKey.toShort(), (nameKey + 1).toByte(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Integer.TYPE)
                    ReflectionCache.methodCache.put(2121126195, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The byte mode is checked first, then the chars of text, then the codes array. Only
            // the first enabled mode runs, and each one returns early.
            if (useByteInput) {
                state.length = bytes!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                // The loop never advances state.index itself, so the reflected (state, state) call
                // after each char must do it, or the loop never ends.
                while (state.index < state.length) {
                    val step = decodeCounter + 65
                    decodeSeed = step % 128
                    if (step % 2 == 0) {
                        decoded[state.index] =
                            (table!![bytes[state.length % 1 * state.index].toInt() shl offset].code - intValue).toChar()
                        try {
                            val args = arrayOfNulls<Any?>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectionCache.methodCache.get(-511316555)
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val cls = ReflectionCache.loadClass(
                                    34 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2818,
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                                ) as Class<*>
                                val nameKey = nameOffset.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toShort(), nameKey.toShort(), nameKey, nameOut)
                                // All three loops share this cache key, so whichever loop runs
                                // first resolves the method for the others.
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Reads the input back to front: for length 3, index 0 reads bytes[2]. The
                        // byte plus offset indexes the table, and the shift is subtracted from
                        // that entry's code. Bytes are signed, so values above 127 are negative
                        // before offset is added.
                        decoded[state.index] =
                            (table!![bytes[state.length - 1 - state.index] + offset].code - intValue).toChar()
                        try {
                            val args = arrayOfNulls<Any?>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectionCache.methodCache.get(-511316555)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 34,
                                    2818 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    View.getDefaultSize(0, 0).toChar()
                                ) as Class<*>
                                val nameKey = nameOffset.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toShort(), nameKey.toShort(), nameKey, nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                out[0] = String(decoded)
                return
            }
            var position = 0
            if (useCharInput) {
                state.length = chars!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Uses the same reverse order as the byte path, but here offset is subtracted
                    // from the char code instead of added.
                    decoded[state.index] =
                        (table!![chars[state.length - 1 - state.index].code - offset].code - intValue).toChar()
                    try {
                        val args = arrayOfNulls<Any?>(2)
                        args[1] = state
                        args[0] = state
                        var method = ReflectionCache.methodCache.get(-511316555)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                34 - KeyEvent.normalizeMetaState(0),
                                2818 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            val nameKey = nameOffset.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toShort(), nameKey.toShort(), nameKey, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(decoded)
                return
            }
            // The codes path moves the index itself through position, so it needs no reflected
            // call. codes must be non-null here.
            state.length = codes!!.size
            val decoded = CharArray(state.length)
            while (true) {
                state.index = position
                if (state.index >= state.length) {
                    break
                }
                // Each code minus offset indexes the table, read in reverse as in the other paths.
                decoded[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - intValue).toChar()
                position = state.index + 1
            }
            out[0] = String(decoded)
        }

        /**
         * Builds the name one byte at a time as a running sum: the first byte is 111 - key, and
         * each later byte adds the nameBytes entry at pos. The array holds 1 - offset*4 bytes, and
         * the loop stops once index reaches 0 - offset*4. So with offset 0 it writes one byte and
         * returns without reading nameBytes.
         */
        private fun decodeName(offset: Short, strIndex: Short, key: Byte, out: Array<Any?>) {
            val source = nameBytes
            var value = 111 - key
            val start = offset * 4
            var pos = 4 - strIndex * 2
            val result = ByteArray(1 - start)
            val end = 0 - start
            var index: Int
            // A null nameBytes shifts the first value and the read position. With offset 0 neither
            // change matters, because the loop exits before reading source.
            if (source == null) {
                value = end + value
                pos++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                if (index == end) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                value += source!![pos]
                pos++
                index = next
            }
        }

        @JvmStatic
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameOffset = 0
        }
    }

    /**
     * Equality depends on keyBody alone, which matches hashCode. The identity branch returns the
     * parity of callSeed + 125, so while callSeed is 1 the step is 126 and the result is true.
     */
    override fun equals(other: Any?): Boolean {
        val unused = 2 % 2
        if (this === other) {
            val step = callSeed + 125
            callCounter = step % 128
            return step % 2 == 0
        }
        if (other !is KeyBody) return false

        if (keyBody == other.keyBody) return true

        // Differing keys reach this point only to step the shared call counter before returning
        // false.
        val step = callSeed + 11
        callCounter = step % 128
        val parity = step % 2
        return false
    }

    override fun hashCode(): Int {
        val unused = 2 % 2
        val step = callSeed + 43
        callCounter = step % 128
        val parity = step % 2
        // Only keyBody feeds the hash, so equal instances hash alike. The counter updates around
        // it leave the value unchanged.
        val hashCode = keyBody.hashCode()
        val nextStep = callSeed + 103
        callCounter = nextStep % 128
        val nextParity = nextStep % 2
        return hashCode
    }

    override fun toString(): String {
        val unused = 2 % 2
        // Shifting right by 16 drops the low 16 bits, so any velocity below 65536 gives an offset
        // of 127.
        val offset = 127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val out = arrayOfNulls<Any>(1)
        // Only encoded is given, and text and codes are null. That works only while the byte mode
        // is on, since the other modes use text and codes with !!.
        decode(null, offset, null, "", out)
        // intern returns the pooled copy of the decoded prefix, and keyBody and a closing
        // parenthesis follow it.
        val result = (out[0] as String).intern() + keyBody + ")"
        val step = callSeed + 17
        callCounter = step % 128
        val parity = step % 2
        return result
    }
}
