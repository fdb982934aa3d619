/*
 * Holds two nullable integers and a nullable double, and shows them either as a keyed map or as a
 * labelled string. Every key and label text is built at run time by decode and is never written as
 * a literal. decode first runs CipherState.decode with a key-derived seed. It then rewrites each
 * char after the first four through a static method found by reflection, and moves the shared
 * CipherState on through a second reflected method. Both Method objects are stored in
 * ReflectionCache.methods under fixed integer keys, so later calls skip the lookup.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

data class CaptureInfo constructor(private val firstValue: Int?,
                                   private val secondValue: Int?,
                                   private val thirdValue: Double?)
{
    /**
     * Each key's offset is a compareTo result, so it is -1, 0 or 1 by the sign of the clock
     * reading. If two decoded keys were equal, mapOf would keep only the later value.
     */
    fun toMap(): Map<String, Any?> {
        val firstKey = decode("", SystemClock.uptimeMillis().compareTo(0L)).intern()
        val secondKey = decode("", Process.getElapsedCpuTime().compareTo(0L)).intern()
        val thirdKey = decode("", SystemClock.elapsedRealtimeNanos().compareTo(0L)).intern()
        return mapOf(firstKey to firstValue, secondKey to secondValue, thirdKey to thirdValue)
    }

    override fun toString(): String {
        // Color.rgb(0, 0, 0) packs alpha 0xFF, which is -16777216 as an Int, so adding 16777217
        // gives an offset of 1.
        val prefix = decode("", Color.rgb(0, 0, 0) + 16777217).intern()
        val first = firstValue.toString()
        // For a key repeat delay under 65536 the shift yields 0, so this offset and the next are
        // both 1.
        val separator = decode("", 1 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).intern()
        val second = secondValue.toString()
        val lastLabel = decode("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1).intern()
        // Null values appear as the text "null" in the concatenation.
        return prefix + first + separator + second + lastLabel + thirdValue + ""
    }

    companion object {
        /**
         * XORed with a constant, it seeds the first pass; used unchanged, it is the third argument
         * of every per-char transform.
         */
        private const val KEY = 5857528213657990190L
        private val NAME_BYTES: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string with helpers that are looked up through reflection.
        private fun decode(encoded: String?, offset: Int): String {
            val chars = encoded?.toCharArray()
            val state = CipherState()
            val decoded = CipherState.decode(KEY xor -0x3920E5B229C28BF9L, chars, offset)
            // The first four decoded chars form a mixing prefix: each later char at index i is
            // XORed with char i % 4, so index 9 mixes with char 1.
            state.index = 4
            while (state.index < decoded.size) {
                // offset counts positions past the prefix, so index 6 gives step 2.
                state.offset = state.index - 4
                val position = state.index
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val step = state.offset.toLong()
                val key = KEY
                try {
                    var transform = ReflectionCache.methods[-1754741379]
                    if (transform == null) {
                        val timeoutSign = ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
                        val owner = ReflectionCache.loadClass(92 - AndroidCharacter.getMirror('0').code,
                                timeoutSign + 719,
                                View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        transform = owner.getMethod(methodName(first.toInt(), second.toInt(), (second - 1).toShort()),
                                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        ReflectionCache.methods[-1754741379] = transform
                    }
                    // Nothing else in the loop changes state.index, so the loop only moves forward
                    // through the advance call below.
                    decoded[position] = (transform as Method).invoke(null, mixed, step, key) as Char

                    var advance = ReflectionCache.methods[1104599672]
                    if (advance == null) {
                        val zoomSign = ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                        val uptimeSign = SystemClock.uptimeMillis().compareTo(0L)
                        val owner = ReflectionCache.loadClass(29 - zoomSign,
                                uptimeSign + 2276,
                                View.getDefaultSize(0, 0).toChar()) as Class<*>
                        val first: Byte = 0
                        val second = first
                        advance = owner.getMethod(methodName(first.toInt(), second.toInt(), second.toShort()),
                                Any::class.java, Any::class.java)
                        ReflectionCache.methods[1104599672] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // An exception thrown inside a reflected method arrives wrapped, so its cause
                    // is rethrown. Lookup failures with no cause are rethrown unchanged.
                    throw e.cause ?: e
                }
            }
            // Drops the four prefix chars, which means decoded must hold at least four.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds a method name from the packed byte table.
        private fun methodName(length: Int, seed: Int, start: Short): String {
            // The name is a running difference: it starts at 106 minus four times seed, and each
            // later char subtracts the next table byte. With length 0, last is 0, so a single char
            // is written and returned without reading the table.
            var value = 106 - seed * 4
            val last = length * 2
            val source = NAME_BYTES
            var position = start * 2 + 4
            val out = ByteArray(last + 1)
            // Only when the table is null is the start value shifted by the old position, and
            // position moved one ahead.
            if (source == null) {
                val previous = position
                position++
                value = -value + previous
            }
            var index = 0
            while (true) {
                out[index] = value.toByte()
                if (index == last) {
                    return asciiString(out)
                }
                index++
                val next = source!![position]
                position++
                value = -next + value
            }
        }

        // Same as the ASCII String(byte[], 0) constructor: every byte becomes one char.
        private fun asciiString(bytes: ByteArray): String =
                String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
    }
}
