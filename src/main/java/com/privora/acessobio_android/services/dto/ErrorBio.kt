/*
 * Holds an error code with its description as a value type, comparing and hashing by both fields,
 * and builds its text form from two strings produced at runtime by a private decoder. The decoder
 * finds helper methods by reflection and caches each one in ReflectionCache under an integer key,
 * so the class lookup runs once per key. It translates a character table and a key through one
 * helper, reads the encoded input two characters at a time against that table laid out as a grid,
 * then XORs every character. decodeName builds the method names passed to getMethod.
 */
package com.privora.acessobio_android.services.dto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache

import java.lang.reflect.Method

import kotlin.math.sign

data class ErrorBio(
    val code: Int,
    val description: String
) {

    /**
     * Identity returns true first, and any non-ErrorBio, including null, is unequal. Otherwise
     * code and description must both match, which are the same two fields hashCode combines.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorBio) return false

        if (code != other.code) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        // Multiplies by 31 before adding the description hash, so instances that are equal under
        // equals always hash alike; for example, code 2 with a description hashing to 5 gives
        // 31*2+5 = 67.
        result = 31 * result + description.hashCode()
        return result
    }

    /**
     * Concatenates prefix, code, separator and description. Both decoded pieces are interned, so
     * each distinct value shares one string instance across calls.
     */
    override fun toString(): String {
        val prefix = decrypt(
            14 - TextUtils.getCapsMode("", 0, 0),
            "",
            (SystemClock.uptimeMillis().sign + 5).toByte()
        ).intern()
        val separator = decrypt(
            TextUtils.indexOf("", '0', 0, 0) + 15,
            "",
            (TextUtils.indexOf("", '0', 0) + 3).toByte()
        ).intern()
        return prefix + code + separator + description + ""
    }

    companion object {
        /**
         * Bytes that decodeName walks to build reflected method names.
         */
        private val nameBytes = byteArrayOf()
        /**
         * Table that decrypt translates character by character before using it as a grid.
         */
        private val cipherTable = charArrayOf()
        /**
         * Translated by the same helper as the table; the code of the result is the grid row
         * width.
         */
        private val cipherKey = '\ue9a6'

        /** Decodes an encoded string pair by pair, using a translated character table and key. */
        private fun decrypt(length: Int, encoded: String, offset: Byte): String {
            // Indexed up to length - 1, so encoded must hold at least length characters or
            // indexing throws.
            val input = encoded.toCharArray()
            // Mutable holder passed to the reflected helpers; the row and column fields compared
            // below are read from it after those calls.
            val state = CipherState()

            var table = cipherTable
            val translated = CharArray(table.size)
            // Each entry goes through the same single-int static method, and the translated copy
            // replaces table at the end of the loop.
            for (i in table.indices) {
                val c = table[i]
                val translatedChar: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    // On a cache miss, the class is loaded, the method is resolved by a decodeName
                    // result with one int parameter, and it is stored so later calls skip this
                    // lookup.
                    var method = ReflectionCache.methodCache.get(2012443835)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 29,
                            3000 - (Process.myTid() shr 22),
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        method = cls.getMethod(decodeName(56, seed.toInt(), (seed + 1).toShort()), Integer.TYPE)
                        ReflectionCache.methodCache.put(2012443835, method)
                    }
                    translatedChar = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the wrapped cause of a reflective failure so the helper's own
                    // exception surfaces; a throwable without a cause is rethrown unchanged.
                    throw e.cause ?: e
                }
                translated[i] = translatedChar
            }
            table = translated

            val key: Int
            try {
                val args = arrayOf<Any?>(cipherKey.code)
                // Uses the same cache key as the table loop, so whichever call misses first fills
                // the entry for both.
                var method = ReflectionCache.methodCache.get(2012443835)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 29,
                        3000 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                    ) as Class<*>
                    val seed: Byte = -1
                    method = cls.getMethod(decodeName(56, seed.toInt(), (seed + 1).toShort()), Integer.TYPE)
                    ReflectionCache.methodCache.put(2012443835, method)
                }
                key = ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // An odd length leaves the last character without a partner, so it is decoded here by
            // subtracting offset alone and excluded from pairing; for length 5, pairEnd is 4, the
            // pairs start at 0 and 2, and index 4 is handled here.
            val output = CharArray(length)
            val pairEnd: Int
            if (length % 2 != 0) {
                pairEnd = length - 1
                output[pairEnd] = (input[pairEnd].code - offset).toChar()
            } else {
                pairEnd = length
            }

            // Pairing needs at least two characters, so a length of 0 or 1 skips the loop.
            if (pairEnd > 1) {
                state.index = 0
                while (state.index < pairEnd) {
                    state.firstChar = input[state.index]
                    state.secondChar = input[state.index + 1]
                    // Identical characters bypass the grid and are each shifted back by offset.
                    if (state.firstChar == state.secondChar) {
                        output[state.index] = (state.firstChar.code - offset).toChar()
                        output[state.index + 1] = (state.secondChar.code - offset).toChar()
                    } else {
                        val column: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, key, state, state, key, state,
                                state, key, state, state, key, state
                            )
                            // Receives the state and the grid width in a fixed interleaved order;
                            // its int result is compared with the second column to choose the
                            // branch.
                            var method = ReflectionCache.methodCache.get(-1628500186)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val cls = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 29,
                                    3114 - elapsedCpuTime.sign,
                                    (Color.alpha(0) + 26766).toChar()
                                ) as Class<*>
                                val seed: Byte = 0
                                val adjusted = (seed - 1).toByte()
                                method = cls.getMethod(
                                    decodeName(seed, adjusted.toInt(), (adjusted + 1).toShort()),
                                    Any::class.java, Any::class.java, Integer.TYPE,
                                    Any::class.java, Any::class.java, Integer.TYPE, Any::class.java, Any::class.java,
                                    Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE, Any::class.java
                                )
                                ReflectionCache.methodCache.put(-1628500186, method)
                            }
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        // When the helper result equals the second column, a second helper gives
                        // the first index and the second comes from row times width plus column;
                        // with key 5, row 2 and column 3, that index is 13.
                        if (column == state.secondColumn) {
                            val first: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, key, key, state, state,
                                    key, key, state, key, state
                                )
                                var method = ReflectionCache.methodCache.get(649808315)
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        27 - ((Process.getThreadPriority(0) + 20) shr 6),
                                        KeyEvent.keyCodeFromString("") + 2633,
                                        View.MeasureSpec.getSize(0).toChar()
                                    ) as Class<*>
                                    val seed: Byte = -1
                                    method = cls.getMethod(
                                        decodeName(5, seed.toInt(), (seed + 1).toShort()),
                                        Any::class.java, Any::class.java, Integer.TYPE,
                                        Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE,
                                        Any::class.java, Integer.TYPE, Any::class.java
                                    )
                                    ReflectionCache.methodCache.put(649808315, method)
                                }
                                first = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val second = state.secondRow * key + state.secondColumn
                            output[state.index] = table[first]
                            output[state.index + 1] = table[second]
                        } else if (state.firstRow == state.secondRow) {
                            // Same row: shift both columns one step back
                            state.firstColumn = (state.firstColumn + key - 1) % key
                            // Adding key - 1 before the modulo moves left with wraparound and
                            // keeps the value non-negative; with key 5, column 0 becomes 4.
                            state.secondColumn = (state.secondColumn + key - 1) % key
                            val first = state.firstRow * key + state.firstColumn
                            val second = state.secondRow * key + state.secondColumn
                            output[state.index] = table[first]
                            output[state.index + 1] = table[second]
                        } else {
                            // Different rows: swap the columns
                            val first = state.firstRow * key + state.secondColumn
                            val second = state.secondRow * key + state.firstColumn
                            output[state.index] = table[first]
                            output[state.index + 1] = table[second]
                        }
                    }
                    // Moves to the next pair; pairEnd is even, so index never reaches an unpaired
                    // position.
                    state.index += 2
                }
            }

            // XORs every position, including the trailing odd character and identical pairs.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            return String(output)
        }

        /** Builds a method name from [nameBytes], starting at the given seed value. */
        private fun decodeName(start: Byte, position: Int, count: Short): String {
            // Output size grows as count decreases: count 0 gives 1 byte and count -2 gives 9.
            val length = 1 - count * 4
            val bytes = nameBytes
            // The first byte is start + 66; each later byte subtracts the next entry of bytes, and
            // the first entry read is at position + 5 because index is incremented before the
            // read.
            var value = start + 66
            var index = position + 4
            val out = ByteArray(length)
            var written = 0
            while (true) {
                // toByte keeps only the low eight bits of the running value.
                out[written] = value.toByte()
                written++
                if (written == length) {
                    // Maps each byte to a char by its unsigned value from 0 to 255 instead of
                    // decoding with a charset.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                value += -bytes[index]
            }
        }
    }

}
