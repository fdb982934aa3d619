/*
 * Holds one captured record (key, label, timestamp and a replaceable value) and builds its text
 * form from fragments produced by a character-decoding routine in the companion object. The
 * companion state is shared by every instance: the counters are advanced with modulo-128
 * arithmetic on each accessor call, and the key tables feed decode and decodeName. decode finds
 * its helper methods through ReflectionCache. It names each helper with decodeName, looks it up
 * with getMethod, caches it under a fixed integer key, and invokes it statically. toString calls
 * decode four times and places one fragment in front of each field.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Key, label and timestamp are fixed at construction, while entryValue can be replaced through
 * setValue and is part of both equality and the text form.
 */
class CaptureEntry(
    private val entryKey: String,
    private val label: String,
    private val timestamp: Long,
    private var entryValue: String,
) {
    /**
     * Everything here is static, so every CaptureEntry reads and writes the same tables and
     * counters.
     */
    companion object {
        /**
         * decodeName reads this table. Whether it is null or not decides how the first generated
         * character is computed.
         */
        private var keyTable: ByteArray? = null
        private var keyOffset = 0
        /**
         * Every update to these four counters takes the result modulo 128, so they stay in 0..127.
         */
        private var stringCounter = 0
        private var stringCounterNext = 1
        private var callCounter = 0
        private var callCounterNext = 1
        /**
         * Together with fromSourceBytes, this selects which input decode reads: bytes come first,
         * then chars, then the int table.
         */
        private var fromSourceChars = true
        private var fromSourceBytes = true
        /**
         * This is the lookup alphabet for decode. Each character is first passed through a
         * reflective helper, and the mapped copy is used in place of this array.
         */
        private var keyChars: CharArray? = charArrayOf()
        /**
         * decode passes this to a reflective helper, and the Int it returns is subtracted from
         * every looked-up character.
         */
        private var keySeed = 224900798

        /**
         * Runs once when the companion is initialized, so keyTable is set before any decodeName
         * call.
         */
        init {
            initTables()
        }

        @JvmStatic
        internal fun initTables() {
            // This is an empty array rather than null, so decodeName takes its non-null branch.
            keyTable = byteArrayOf()
            keyOffset = 60
        }

        // Decodes an obfuscated string into out[0], using the key characters and a reflectively loaded seed.
        private fun decode(table: IntArray?, offset: Int, chars: String?, bytes: String?, out: Array<Any?>) {
            val source = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
            var sourceChars: CharArray? = null
            if (chars != null) {
                sourceChars = chars.toCharArray()
                val step = stringCounter + 81
                stringCounterNext = step % 128
            }
            val state = DecodeState()
            // keys starts as the shared keyChars and is then replaced by a new mapped array, so
            // keyChars itself is never written here.
            var keys = keyChars
            if (keys != null) {
                val step = stringCounter + 11
                stringCounterNext = step % 128
                val decoded = CharArray(keys.size)
                for (position in keys.indices) {
                    val c = keys[position]
                    decoded[position] = try {
                        // Each helper is resolved once, stored under a fixed integer key in
                        // methodCache, and reused on later calls.
                        var method = ReflectionCache.methodCache[1989253885]
                        if (method == null) {
                            // Color.blue(0) is 0, so first is 27.
                            val first = Color.blue(0) + 27
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = ReflectionCache.loadClass(
                                first,
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 2441,
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 2, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[1989253885] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps reflective InvocationTargetException, so
                        // callers see the helper's own exception.
                        throw e.cause ?: e
                    }
                }
                val done = stringCounterNext + 55
                stringCounter = done % 128
                keys = decoded
            }
            // The seed is computed once per decode call and applied to every output character.
            val seed = try {
                var method = ReflectionCache.methodCache[2121126195]
                if (method == null) {
                    // For any tap timeout or repeat delay below 65536, the shift yields 0, giving
                    // 59 and 1722.
                    val first = (ViewConfiguration.getTapTimeout() shr 16) + 59
                    val second = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1722
                    val minVolume = AudioTrack.getMinVolume()
                    val type = ReflectionCache.loadClass(
                        first,
                        second,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[2121126195] = method
                }
                (method as Method).invoke(null, keySeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The paths are tried in a fixed order: bytes, then chars, then table. Each of the
            // first two returns as soon as it finishes.
            if (fromSourceBytes) {
                val step = stringCounter + 75
                stringCounterNext = step % 128
                val result: CharArray
                if (step % 2 == 0) {
                    state.length = source!!.size
                    result = CharArray(state.length)
                } else {
                    state.length = source!!.size
                    result = CharArray(state.length)
                }
                state.index = 0
                // The loop body never increments state.index itself. The loop only ends if the
                // helper invoked with state advances it.
                while (state.index < state.length) {
                    // Input is read back to front. For a length of 3, index 0 reads source[2] and
                    // index 2 reads source[0]. The byte plus offset selects a key character, and
                    // the seed is then subtracted from it.
                    result[state.index] = keys!![source[state.length - 1 - state.index] + offset] - seed
                    try {
                        var method = ReflectionCache.methodCache[-511316555]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                34 - (KeyEvent.getMaxKeyCode() shr 16),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 2818,
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            if (fromSourceChars) {
                state.length = sourceChars!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Here the offset is subtracted from the character code, whereas the byte path
                    // adds it.
                    result[state.index] = keys!![sourceChars[state.length - 1 - state.index].code - offset] - seed
                    try {
                        var method = ReflectionCache.methodCache[-511316555]
                        if (method == null) {
                            val first = 34 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val elapsed = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                first,
                                2819 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // The table path advances state.index itself and calls no reflective helper.
            state.length = table!!.size
            val result = CharArray(state.length)
            state.index = 0
            val step = stringCounterNext + 55
            stringCounter = step % 128
            while (state.index < state.length) {
                result[state.index] = keys!![table[state.length - 1 - state.index] - offset] - seed
                state.index++
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from the key table into out[0].
        private fun decodeName(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
            // With first and second both 0, index starts at 3 and last is 0, so bytes has length
            // 1. The loop writes value once and returns because position equals last. The result
            // is one ISO-8859-1 character with code 111 minus third, so third values of 0, 1 and 2
            // give three different names.
            var index = 3 - first * 3
            var value = 111 - third
            val last = second * 2
            val table = keyTable
            val bytes = ByteArray(last + 1)
            var position: Int
            if (table == null) {
                position = 0
                // Without a table, the starting value becomes last minus index instead of 111
                // minus third.
                value = -index + last
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val tableByte = table!![index]
                position = next
                // Each later byte is the previous value minus the next keyTable entry, starting
                // from keyTable[4].
                value = -tableByte + value
            }
        }
    }

    /**
     * Returns entryKey unchanged, and the counters are its only side effect. With callCounter at
     * 0, callCounterNext becomes 41 and then 121.
     */
    fun getKey(): String {
        val counter = callCounter
        val step = counter + 41
        callCounterNext = step % 128
        val result = entryKey
        val next = counter + 121
        callCounterNext = next % 128
        return result
    }

    /**
     * entryValue is replaced before the counters are touched.
     */
    fun setValue(value: String) {
        val step = callCounter + 29
        callCounterNext = step % 128
        entryValue = value
        val next = callCounterNext + 73
        callCounter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * With callCounter at 0, callCounterNext becomes 119, and callCounter becomes (119 + 123) %
     * 128 = 114.
     */
    fun getValue(): String {
        val step = callCounter + 119
        callCounterNext = step % 128
        val updated = callCounterNext
        val result = entryValue
        val next = updated + 123
        callCounter = next % 128
        return result
    }

    /**
     * Places one decoded fragment before each of key, label, timestamp and value, in that order,
     * and interns each fragment.
     */
    override fun toString(): String {
        // For a scroll delay below 65536, the shift is 0 and the offset is 127.
        val keyOffsetValue = 127 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val keyPart = arrayOfNulls<Any>(1)
        decode(null, keyOffsetValue, null, "", keyPart)
        val keyText = (keyPart[0] as String).intern()
        val key = entryKey
        val labelOffset = 127 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val labelPart = arrayOfNulls<Any>(1)
        decode(null, labelOffset, null, "", labelPart)
        val labelText = (labelPart[0] as String).intern()
        val labelValue = label
        // resolveOpacity returns its first argument when both are equal, so this offset is 127.
        val timestampOffset = Drawable.resolveOpacity(0, 0) + 127
        val timestampPart = arrayOfNulls<Any>(1)
        decode(null, timestampOffset, null, "", timestampPart)
        val timestampText = (timestampPart[0] as String).intern()
        val time = timestamp
        val valueOffset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 127
        val valuePart = arrayOfNulls<Any>(1)
        decode(null, valueOffset, null, "", valuePart)
        val text = keyText + key + labelText + labelValue + timestampText + time +
            (valuePart[0] as String).intern() + entryValue + ""
        val step = callCounter + 21
        callCounterNext = step % 128
        return text
    }

    /**
     * Identity short-circuits to true. Otherwise the fields are compared in the order key, label,
     * timestamp, value, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = callCounterNext + 9
            callCounter = step % 128
            return true
        }
        // This also returns false for null, since null is not a CaptureEntry.
        if (other !is CaptureEntry) {
            return false
        }
        if (entryKey != other.entryKey) {
            val step = callCounterNext + 43
            callCounter = step % 128
            return false
        }
        if (label != other.label) {
            return false
        }
        if (timestamp != other.timestamp) {
            return false
        }
        if (entryValue != other.entryValue) {
            val step = callCounter + 53
            callCounterNext = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        return true
    }

    /**
     * When step is even, which happens when callCounterNext is odd, the hash combines the four
     * field hashes with a multiplier of 31. For field hashes 1, 2, 3 and 4, that gives
     * ((1*31+2)*31+3)*31+4 = 31810.
     */
    override fun hashCode(): Int {
        val step = callCounterNext + 87
        callCounter = step % 128
        val result = if (step % 2 != 0) {
            ((((entryKey.hashCode() + 21) / label.hashCode() - 64) / timestamp.hashCode()) shr 101) %
                entryValue.hashCode()
        } else {
            ((entryKey.hashCode() * 31 + label.hashCode()) * 31 + timestamp.hashCode()) * 31 +
                entryValue.hashCode()
        }
        val next = callCounterNext + 121
        callCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }
}
