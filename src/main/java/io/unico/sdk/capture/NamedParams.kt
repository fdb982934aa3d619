/*
 * Holds a name and a parameter map, returns them through getters, compares and hashes by both, and
 * prints them between a decoded prefix and a decoded separator. Like the other parameter class,
 * each method advances companion counters shared by all instances. decodeString unpacks its input
 * with a key derived from seed, keeps the first four chars as a key block, and mixes each later
 * char with one of them before a reflectively resolved helper decodes it in place. A second helper
 * is then called with the cursor on each pass. decodeName builds the names for these reflective
 * lookups from nameBytes.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * equals and hashCode rely on the map's own equals and hashCode.
 */
class NamedParams(
    private val name: String,
    private val params: Map<String, Any>
) {

    fun getName(): String {
        val counter = callParity + 47
        var updated = counter % 128
        callCounter = updated
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        val name = this.name
        updated += 91
        // callParity is derived from the updated counter plus 91, so the two counters step in
        // turn.
        callParity = updated % 128
        return name
    }

    /**
     * Returns the same map object that was passed to the constructor.
     */
    fun getParams(): Map<String, Any> {
        val counter = callCounter + 47
        val updated = counter % 128
        callParity = updated
        val params = this.params
        callCounter = (updated + 59) % 128
        return params
    }

    /**
     * Checks run in order: identity, then type, then name, then params.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedParams) {
            val counter = callCounter + 35
            callParity = counter % 128
            return false
        }
        if (name != other.name) {
            val counter = callCounter + 77
            callParity = counter % 128
            return false
        }
        if (params != other.params) return false
        return true
    }

    override fun hashCode(): Int {
        val counter = callParity + 47
        callCounter = counter % 128
        // In the even case this is name hash times 31 plus the map's hash.
        val result = if (counter % 2 != 0) name.hashCode() shl 48 shr params.hashCode()
        else name.hashCode() * 31 + params.hashCode()
        val next = callCounter + 93
        callParity = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun toString(): String {
        // Shifting the double-tap timeout right by 16 drops its low 16 bits, so short timeouts
        // leave the offset at 1.
        val prefixOffset = 1 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString("", prefixOffset, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val name = this.name
        val separatorOffset = View.resolveSizeAndState(0, 0, 0) + 1
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString("", separatorOffset, separatorOut)
        // params is rendered through the map's own toString.
        val text = prefix + name + (separatorOut[0] as String).intern() + params + ""
        val counter = callParity + 105
        callCounter = counter % 128
        return text
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0

        // Control-flow counters
        private var decodeCounter: Int = 0
        private var decodeParity: Int = 1
        private var callCounter: Int = 0
        private var callParity: Int = 1

        /**
         * XORed with a constant to form the unpack key, and also passed unchanged to the char
         * helper.
         */
        private var seed: Long = 0L

        init {
            initNameTable()
            decodeCounter = 0
            decodeParity = 1
            callCounter = 0
            callParity = 1
            seed = 5718397264345771918L
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 192
        }

        // Stream decoding: the first four chars are the key block, each following char is mixed with it through reflectively resolved helpers.
        private fun decodeString(encoded: String?, offset: Int, out: Array<Any?>) {
            val startCounter = decodeCounter + 57
            decodeParity = startCounter % 128
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                val charCounter = decodeCounter + 3
                decodeParity = charCounter % 128
            } else {
                chars = null
            }
            val cursor = StreamCipherState()
            // unpack returns a char array that the loop then decodes in place.
            val decoded = StreamCipherState.unpack(seed xor 0xc6df1a4dd63d7407uL.toLong(), chars, offset)
            // Indices 0..3 are the key block and are never decoded; if unpack returns exactly four
            // chars the loop does not run and the result is empty.
            cursor.position = 4
            while (cursor.position < decoded.size) {
                // streamIndex is the zero-based payload index, so position 6 gives 2.
                cursor.streamIndex = cursor.position - 4
                val target = cursor.position
                // Each payload char is XORed with the key char at position modulo 4; position 9
                // uses key char 1.
                val mixed = (decoded[cursor.position].code xor decoded[cursor.position % 4].code).toLong()
                val index = cursor.streamIndex.toLong()
                val currentSeed = seed
                val decodedChar = try {
                    var method = DynamicLoader.methodCache.get(-1754741379)
                    if (method == null) {
                        val owner = DynamicLoader.loadClass(
                            (android.os.Process.myPid() shr 22) + 44,
                            720 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte(), nameOut)
                        method = owner.getMethod(
                            nameOut[0] as String, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType
                        )
                        DynamicLoader.methodCache.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, mixed, index, currentSeed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Written back before the second helper runs, so that helper sees the decoded
                // char.
                decoded[target] = decodedChar
                // cursor.position is not changed anywhere else in the loop, so the loop advances
                // only through this call.
                try {
                    var method = DynamicLoader.methodCache.get(1104599672)
                    if (method == null) {
                        val owner = DynamicLoader.loadClass(
                            MotionEvent.axisFromString("") + 29,
                            View.MeasureSpec.getMode(0) + 2277,
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), minusOne.toInt(), (-minusOne).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(1104599672, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the payload after the four key chars is returned.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /**
         * The buffer holds 2*first+1 bytes, and each later byte is the previous value minus the
         * next table entry; when first is 0 one byte is written and nameBytes is never read.
         */
        private fun decodeName(first: Int, second: Int, third: Byte, out: Array<Any?>) {
            val doubled = first * 2
            var source = second + 4
            val bytes = nameBytes
            var current = third * 4 + 102
            val buffer = ByteArray(doubled + 1)
            var index: Int
            if (bytes == null) {
                index = 0
                current = source + -doubled
            } else {
                index = 0
            }
            while (true) {
                source++
                buffer[index] = current.toByte()
                val following = index + 1
                if (index == doubled) {
                    out[0] = java.lang.String(buffer, 0).toString()
                    return
                }
                val step = bytes!![source]
                index = following
                current += -step
            }
        }
    }
}
