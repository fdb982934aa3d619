/*
 * Models a key of three strings and gives it value equality, a hash and a text form built around
 * the three fields. The companion object keeps small counters (stateA, stateB, decodeCounter,
 * decodeCounterNext) that most members update modulo 128, so they stay in 0..127. Text pieces for
 * toString come from decodeString. decodeString looks up static helper methods by reflection
 * through DynamicLoader, caches each Method in DynamicLoader.methodCache under a fixed integer
 * key, and invokes it once per character. invokeIntPair uses the same lookup-and-cache path for a
 * two-int helper.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The three constructor strings are the whole identity: equals, hashCode and toString all read
 * only these fields.
 */
class CaptureKey(
    private val first: String,
    private val second: String,
    private val third: String
) {
    /**
     * Returns the second field; along the way it rewrites stateB from stateA.
     */
    fun second(): String {
        var counter = `stateA`
        val next = counter + 67
        `stateB` = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        val value = second
        counter += 19
        `stateB` = counter % 128
        return value
    }

    /**
     * Compares field by field, cheapest check first, and nudges the shared counters on some paths.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            `stateB` = (`stateA` + 25) % 128
            return true
        }
        // Any other type, and null, is unequal.
        if (other !is CaptureKey) return false

        if (first != other.first) {
            val next = `stateB` + 39
            `stateA` = next % 128
            return next % 2 != 0
        }
        // The other fields use String equality, so "a" and a new String("a") match here.
        if (second != other.second) return false
        if (third != other.third) return false

        return true
    }

    /**
     * The branch is chosen by the parity of stateB + 29, and the same sum is stored in stateA.
     */
    override fun hashCode(): Int {
        val next = `stateB` + 29
        `stateA` = next % 128
        val parity = next % 2
        // On the even branch the hash is the usual 31-based fold, so field hashes 1, 2, 3 give
        // (1*31+2)*31+3 = 1026.
        val result = first.hashCode()
        return if (parity != 0) {
            ((result / 106 - second.hashCode()) * 94) shl third.hashCode()
        } else {
            (result * 31 + second.hashCode()) * 31 + third.hashCode()
        }
    }

    /**
     * Three text pieces are decoded on every call, each with a key computed from a platform value,
     * and the fields are placed between them.
     */
    override fun toString(): String {
        val uptimeMillis = SystemClock.uptimeMillis()
        // Subtracts the sign of the uptime (-1, 0 or 1) from 8894.
        val prefixKey = 8894 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val prefixResult = arrayOfNulls<Any>(1)
        `decodeString`("", prefixKey, prefixResult)
        val prefix = (prefixResult[0] as String).intern()
        // A timeout below 65536 ms shifts to 0, so a 500 ms timeout gives a key of 28393.
        val middleKey = 28393 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val middleResult = arrayOfNulls<Any>(1)
        `decodeString`("", middleKey, middleResult)
        val middle = (middleResult[0] as String).intern()
        val suffixKey = 54541 - Drawable.resolveOpacity(0, 0)
        val suffixResult = arrayOfNulls<Any>(1)
        `decodeString`("", suffixKey, suffixResult)
        // The order is prefix, first, middle, second, suffix, third, and intern() makes equal
        // pieces share one pooled instance.
        val text = prefix + first + middle + second + (suffixResult[0] as String).intern() + third + ""
        val next = `stateA` + 85
        `stateB` = next % 128
        return text
    }

    companion object {
        /**
         * Mixed and stored modulo 128 by decodeString.
         */
        private var `decodeCounter` = 0
        private var `decodeCounterNext` = 1

        /**
         * Shared by all instances and updated by second, equals, hashCode and toString.
         */
        private var `stateA` = 0
        private var `stateB` = 1
        private var `xorKey` = 1547589511690233752L
        private val `keyOffset` = 123
        private val `keyBytes`: ByteArray? = ByteArray(0)

        // Builds a short name from the key bytes, used to look up reflective helper methods.
        private fun `decodeKeyBytes`(`p`: Short, `q`: Byte, `r`: Short, `result`: Array<Any?>) {
            val src = `keyBytes`
            var value = `q` + 67
            var index = 3 - `p` * 3
            // The output length is 1 - r*4, so r = 0 gives a one-byte name.
            val size = 1 - `r` * 4
            val buf = ByteArray(size)
            var pos = 0
            if (src == null) {
                value = index + -value
            }
            // With size 1, the first write already reaches next == size, so the method returns
            // before src is indexed.
            while (true) {
                val next = pos + 1
                buf[pos] = value.toByte()
                index++
                if (next == size) {
                    `result`[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                val b = src!![index]
                pos = next
                value += -b
            }
        }

        // Decodes an encoded string through reflectively loaded helpers; helper errors are unwrapped to their cause.
        private fun `decodeString`(source: String?, key: Int, `result`: Array<Any?>) {
            val start = `decodeCounter` + 87
            var counter = start % 128
            `decodeCounterNext` = counter
            val chars: CharArray?
            if (source != null) {
                counter += 87
                `decodeCounter` = counter % 128
                if (counter % 2 != 0) {
                    source.toCharArray()
                    throw NullPointerException()
                }
                chars = source.toCharArray()
            } else {
                chars = null
            }
            // Holds the running key and the cursor shared with the reflective helpers, which
            // receive the same object twice.
            val state = DecodeState()
            state.key = key
            val length = chars!!.size
            val decoded = LongArray(length)
            state.index = 0
            val text = try {
                // Neither loop increments state.index itself; each ends only because the advance
                // helper moves the cursor forward.
                while (state.index < chars.size) {
                    // The cursor is read before the helpers run, so the result lands at the
                    // position of the character just passed in.
                    val index = state.index
                    val ch = chars[state.index]
                    val args = arrayOf<Any?>(ch.code, state, state)
                    // The first call resolves the class and method and caches them under this key;
                    // later calls reuse the cached Method.
                    var method = DynamicLoader.methodCache[-1189392097]
                    if (method == null) {
                        val cls = DynamicLoader.loadClass(
                            android.os.Process.getGidForName("") + 28,
                            2633 - KeyEvent.getDeadChar(0, 0),
                            TextUtils.getCapsMode("", 0, 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        `decodeKeyBytes`(zero.toShort(), zero, zero.toShort(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        DynamicLoader.methodCache[-1189392097] = method
                    }
                    // A null receiver means the looked-up method is static, and it returns a boxed
                    // Long for the character.
                    val value = (method as Method).invoke(null, *args) as Long
                    // Each value is XORed with one fixed mask made from xorKey and the constant,
                    // so every position uses the same mask.
                    decoded[index] = value xor (`xorKey` xor 0xb1197bfa120771aaUL.toLong())

                    val advanceArgs = arrayOf<Any?>(state, state)
                    // This key is shared with the second loop, so whichever loop resolves the
                    // method first serves both.
                    var advance = DynamicLoader.methodCache[-731638236]
                    if (advance == null) {
                        val first = View.combineMeasuredStates(0, 0) + 46
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val cls = DynamicLoader.loadClass(
                            first,
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 2715,
                            (KeyEvent.normalizeMetaState(0) + 45117).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // q is 1 and r works out to 0, so the name is again one byte long but
                        // comes from a different q than the first lookup.
                        `decodeKeyBytes`(zero.toShort(), one, (one - 1).toShort(), name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache[-731638236] = advance
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                }

                // The second pass rewinds the cursor and turns each stored long into a character.
                val out = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    // toInt().toChar() keeps only the low 16 bits of each long.
                    out[state.index] = decoded[state.index].toInt().toChar()
                    val advanceArgs = arrayOf<Any?>(state, state)
                    var advance = DynamicLoader.methodCache[-731638236]
                    if (advance == null) {
                        val cls = DynamicLoader.loadClass(
                            46 - (android.os.Process.myTid() shr 22),
                            TextUtils.indexOf("", "", 0, 0) + 2716,
                            (45117 - Color.green(0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        `decodeKeyBytes`(zero.toShort(), one, (one - 1).toShort(), name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache[-731638236] = advance
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                }
                String(out)
            } catch (e: Throwable) {
                // Reflective calls wrap a helper's exception in InvocationTargetException, so the
                // cause is rethrown to surface the helper's own error; errors with no cause are
                // rethrown as they are.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val end = `decodeCounter` + 119
            `decodeCounterNext` = end % 128
            `result`[0] = text
        }

        @JvmStatic
        fun `invokeIntPair`(`arg0`: Int, `arg1`: Int): Int {
            try {
                val args = arrayOf<Any?>(`arg0`, `arg1`)
                // This method has its own cache key, so it is resolved at most once per cached
                // entry.
                var method = DynamicLoader.methodCache[-788997336]
                if (method == null) {
                    val cls = DynamicLoader.loadClass(
                        54 - TextUtils.lastIndexOf("", '0'),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1038,
                        View.resolveSizeAndState(0, 0, 0).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    // A different q gives a different one-byte name from the lookups in
                    // decodeString.
                    `decodeKeyBytes`(zero.toShort(), (zero.toInt() or 0x26).toByte(), zero.toShort(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    DynamicLoader.methodCache[-788997336] = method
                }
                // The helper's boxed Int result is unboxed and returned unchanged.
                return (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }
}
