/*
 * Holds a list of flag keys that Gson reads from the "flagListKeys" JSON field, with equality and
 * hashing based on that list. The companion keeps shared static state: a byte table, a seed, four
 * wrap-around counters and a long key, all set when the class loads. toString gets its text prefix
 * from decodeString, which runs each character through two static methods looked up by reflection.
 * Those lookups get their method names from decodeBytes. The overrides also step the shared
 * counters on some paths.
 */
package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class FlagListKeys(@SerializedName("flagListKeys") private val keys: List<String>) {

    companion object {
        private var stringData: ByteArray? = null
        private var stringSeed: Int = 0

        // Control-flow obfuscation counters
        private var decodeCounter: Int = 0
        /**
         * Each update stores a sum modulo 128, so these values stay in the range 0 to 127.
         */
        private var decodeCounterNext: Int = 1
        private var flowCounter: Int = 0
        private var flowCounterNext: Int = 1

        /**
         * XORed with a fixed constant before CipherState.prepare, and passed unchanged to the
         * per-character method as its third argument.
         */
        private var cipherKey: Long = -6929672543554676281L

        /**
         * Runs after the property initializers, in text order, and fills the byte table before any
         * decode call can read it.
         */
        init {
            initStringData()
            decodeCounter = 0
            decodeCounterNext = 1
            flowCounter = 0
            flowCounterNext = 1
            cipherKey = -6929672543554676281L
        }

        // Decrypts an obfuscated string literal; the result is stored in out[0]
        private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                val next = decodeCounter + 95
                decodeCounterNext = next % 128
            } else {
                chars = null
            }
            val state = CipherState()
            val decoded = CipherState.prepare(cipherKey xor 0xc6df1a4dd63d7407UL.toLong(), chars, length)
            // The first four prepared chars act as a header: the loop starts at index 4, mixes
            // each later char with header char index % 4, and the header is dropped from the
            // result.
            state.index = 4
            val next = decodeCounterNext + 25
            decodeCounter = next % 128
            while (state.index < decoded.size) {
                state.step = state.index - 4
                val position = state.index
                // For example, at index 9 the char is XORed with decoded[1], and step is 5.
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val step = state.step.toLong()
                val key = cipherKey
                val value = try {
                    // Method objects are cached under fixed integer ids, so the class load and the
                    // name decoding only run on the first lookup for each id.
                    var method = ReflectionCache.methods[-1754741379]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 44,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 720,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (-first).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[-1754741379] = method
                    }
                    (method as Method).invoke(null, mixed, step, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown by the invoked method, so rethrowing
                    // its cause surfaces the original exception.
                    throw e.cause ?: e
                }
                // Overwrites in place, so later steps read the converted char at this position.
                decoded[position] = value
                try {
                    var method = ReflectionCache.methods[1104599672]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (Process.myTid() shr 22) + 28,
                            KeyEvent.normalizeMetaState(0) + 2277,
                            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first.toInt(), second.toInt(), second.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1104599672] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(decoded, 4, decoded.size - 4)
            val last = decodeCounter + 39
            decodeCounterNext = last % 128
            out[0] = result
        }

        // Builds a reflective member name from the byte table; the result is stored in out[0]
        private fun decodeBytes(offset: Int, base: Int, size: Int, out: Array<Any?>) {
            // Writes 1 - size*4 bytes: the first is 106 - base*4, and each next one subtracts the
            // following table byte from the previous value. Both callers pass size 0, which gives
            // a one-byte result returned before any table read.
            val scaled = size * 4
            val data = stringData
            var position = offset + 4
            var value = 106 - base * 4
            val result = ByteArray(1 - scaled)
            val last = 0 - scaled
            val index0 = 0
            var index = index0
            if (data == null) {
                value = position + -last
            }
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same code.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -data!![position]
            }
        }

        private fun initStringData() {
            stringData = byteArrayOf()
            stringSeed = 121
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val next = flowCounter + 19
            flowCounterNext = next % 128
            return true
        }
        if (other !is FlagListKeys) {
            return false
        }
        // Compares element by element through List equality, so two instances holding equal keys
        // in the same order are equal.
        if (keys != other.keys) {
            val next = flowCounter + 93
            flowCounterNext = next % 128
            if (next % 2 == 0) {
                76 / 0
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val next = flowCounterNext + 85
        flowCounter = next % 128
        if (next % 2 != 0) {
            keys.hashCode()
            throw NullPointerException()
        }
        // Delegates to the list hash, which matches the content-based equals.
        val hashCode = keys.hashCode()
        val last = flowCounterNext + 117
        flowCounter = last % 128
        return hashCode
    }

    override fun toString(): String {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Maps the sign of the scroll friction to a length: positive gives 0, zero gives 1,
        // negative gives 2.
        val length = 1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeString("", length, out)
        // The decoded prefix is interned, and the list's own toString text follows it.
        val text = (out[0] as String).intern() + keys + ""
        val next = flowCounter + 95
        flowCounterNext = next % 128
        return text
    }
}
