/*
 * Resolves the capture hint implementation registered in ServiceLocator when the object is called
 * as a function, and throws NotImplementedError with a decoded message when nothing is registered.
 * decode builds its output in three stages. First it maps every charTable entry through a
 * reflectively loaded method. Then it walks the input in pairs, using the row and column fields of
 * one shared CipherState. Finally it XORs every character with a fixed mask. decodeName supplies
 * the names used in the getMethod lookups. Found methods are stored in MethodCache.methods under
 * integer keys, so the class load and lookup are skipped once a key holds a method.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Looks up the registered [CaptureHintService] in [ServiceLocator] and fails with
 * [NotImplementedError] when none is registered.
 */
internal object CaptureHintResolver : () -> CaptureHintApi {

    /** Source bytes for the reflective method names built by [decodeName]. */
    private val methodNameBytes: ByteArray? = byteArrayOf()

    /** Substitution table used by [decode]. */
    private var charTable: CharArray? = charArrayOf()

    /** Encoded width of [charTable], taken as the row length. */
    private var encodedWidth: Char = '\ue9a4'

    /**
     * Returning a CaptureHintService as CaptureHintApi compiles only because CaptureHintService is
     * a subtype of CaptureHintApi, so the cast at the end is the one place where a wrongly
     * registered type would fail.
     */
    override fun invoke(): CaptureHintApi {
        val service = ServiceLocator.provideInstance(CaptureHintService::class)
        if (service == null) {
            val simpleName = CaptureHintService::class.simpleName
            val elapsedCpuTime = Process.getElapsedCpuTime()
            // The length passed is 29 minus the sign of the elapsed CPU time: 28 when the time is
            // positive, 29 at zero and 30 if negative. The key is makeMeasureSpec(0, 0) + 21,
            // which is 21 because a zero size and zero mode pack to 0.
            val message = decode(
                29 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                "",
                (View.MeasureSpec.makeMeasureSpec(0, 0) + 21).toByte()
            ).intern()
            // simpleName is nullable; Kotlin's String?.plus turns a null receiver into the text
            // "null" rather than failing.
            throw NotImplementedError(simpleName + message)
        }
        return service as CaptureHintService
    }

    /**
     * Decodes an encoded string literal: characters are taken in pairs and mapped through
     * [charTable], then every character is XOR-ed with a fixed mask.
     */
    private fun decode(length: Int, encoded: String, key: Byte): String {
        val input = encoded.toCharArray()
        // One CipherState carries the pair position, both characters and their rows and columns
        // through the loop, and the same object is handed to the reflective helpers.
        val state = CipherState()
        var table = charTable
        if (table != null) {
            val size = table.size
            val decodedTable = CharArray(size)
            // Each table character is replaced by the char that the int-to-char helper returns for
            // its code, written into a new array, so charTable itself stays unchanged.
            for (index in 0 until size) {
                val c = table[index]
                val value: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    // Key 2012443835 is shared with the width lookup below, so whichever runs
                    // first stores the method and the other reuses it.
                    var method = MethodCache.methods.get(2012443835)
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = MethodCache.loadClass(
                            29 - TextUtils.getOffsetBefore("", 0),
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 2999,
                            (TextUtils.indexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        // The method is found by name with a single primitive int parameter and
                        // invoked with a null receiver, so it must be static.
                        method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        MethodCache.methods.put(2012443835, method)
                    }
                    value = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception in an InvocationTargetException;
                    // rethrowing its cause surfaces the original error, or the caught throwable
                    // itself when there is no cause.
                    throw e.cause ?: e
                }
                decodedTable[index] = value
            }
            table = decodedTable
        }

        val width: Int
        try {
            val args = arrayOf<Any?>(encodedWidth.code)
            var method = MethodCache.methods.get(2012443835)
            if (method == null) {
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val cls = MethodCache.loadClass(
                    29 - (ViewConfiguration.getEdgeSlop() shr 16),
                    (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 2999,
                    Color.green(0).toChar()
                ) as Class<*>
                method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                MethodCache.methods.put(2012443835, method)
            }
            // The width is the code of the mapped char and serves as the row length, so a cell
            // sits at row * width + col in the table.
            width = ((method as Method).invoke(null, *args) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val output = CharArray(length)
        val pairEnd: Int
        // For an odd length the last character is not paired: for length 5, pairEnd is 4 and
        // output[4] is input[4] minus key, while the pairs cover indices 0 to 3.
        if (length % 2 != 0) {
            pairEnd = length - 1
            output[pairEnd] = (input[pairEnd].code - key).toChar()
        } else {
            pairEnd = length
        }

        // With fewer than two paired characters the loop is skipped and only the key shift and
        // mask apply.
        if (pairEnd > 1) {
            state.index = 0
            while (state.index < pairEnd) {
                state.firstChar = input[state.index]
                state.secondChar = input[state.index + 1]
                // A pair of identical characters bypasses the table and is only shifted down by
                // key.
                if (state.firstChar == state.secondChar) {
                    output[state.index] = (state.firstChar.code - key).toChar()
                    output[state.index + 1] = (state.secondChar.code - key).toChar()
                } else {
                    val position: Int
                    try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        var method = MethodCache.methods.get(-1628500186)
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                TextUtils.getTrimmedLength("") + 29,
                                Color.argb(0, 0, 0, 0) + 3113,
                                (26766 - Color.red(0)).toChar()
                            ) as Class<*>
                            method = cls.getMethod(
                                decodeName(0, 0, 0x38),
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            MethodCache.methods.put(-1628500186, method)
                        }
                        position = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The helper's result is compared with secondCol to pick one of three cases: a
                    // helper-computed first index, the same-row shift, or the column swap for
                    // different rows.
                    if (position == state.secondCol) {
                        val firstIndex: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            var method = MethodCache.methods.get(649808315)
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val cls = MethodCache.loadClass(
                                    27 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    2633 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                ) as Class<*>
                                method = cls.getMethod(
                                    decodeName(0, 0, 0x33),
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                MethodCache.methods.put(649808315, method)
                            }
                            firstIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // For example, with width 5, secondRow 2 and secondCol 1, this gives 2 * 5
                        // + 1 = 11.
                        val secondIndex = state.secondRow * width + state.secondCol
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        // Same row: shift both columns one step to the left, wrapping around.
                        state.firstCol = (state.firstCol + width - 1) % width
                        // With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, wrapping to the last
                        // column, and column 3 becomes 2. Adding width first keeps the value from
                        // going negative.
                        state.secondCol = (state.secondCol + width - 1) % width
                        val firstIndex = state.firstRow * width + state.firstCol
                        val secondIndex = state.secondRow * width + state.secondCol
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    } else {
                        // Each character keeps its own row and takes the other's column. For width
                        // 5, row 1 column 2 and row 3 column 4 give indices 9 and 17.
                        val firstIndex = state.firstRow * width + state.secondCol
                        val secondIndex = state.secondRow * width + state.firstCol
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    }
                }
                // Each iteration consumes exactly two characters, which is why pairEnd must be
                // even.
                state.index += 2
            }
        }

        // The mask applies to every position, including the unpaired last character and identical
        // pairs, so every path ends with this XOR.
        for (index in 0 until length) {
            output[index] = (output[index].code xor 0x359a).toChar()
        }
        return String(output)
    }

    /** Builds a reflective method name from [methodNameBytes]. */
    private fun decodeName(count: Byte, start: Int, shift: Short): String {
        // The name has count * 3 + 1 characters, read from methodNameBytes starting at start * 3 +
        // 4. For example, count 2 gives 7 characters and start 1 begins at offset 7.
        var value = 122 - shift
        val source = methodNameBytes
        val size = count * 3 + 1
        var offset = start * 3 + 4
        val bytes = ByteArray(size)
        var position = 0
        // With no source array the starting value is lowered once by the offset, and reading
        // begins one byte later.
        if (source == null) {
            val next = offset + 1
            value = -offset + value
            offset = next
        }
        while (true) {
            // toByte keeps only the low 8 bits of the running value.
            bytes[position] = value.toByte()
            if (++position == size) {
                // Masking with 0xff maps each byte to a char from 0 to 255 instead of
                // sign-extending negative bytes.
                return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            // Each following character is the previous value minus the next signed source byte.
            val delta = source!![offset]
            offset++
            value = -delta + value
        }
    }
}
