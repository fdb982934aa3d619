/*
 * Builds a CameraPreviewView by wrapping a ServiceLocator-resolved UseCaseFactory in
 * CameraPreviewViewImpl, or throws NotImplementedError with a decoded suffix when none is
 * registered. decode first passes every alphabet character through a reflectively loaded
 * int-to-char method to build a lookup grid, and derives the grid's row width from GRID_KEY with
 * the same method. It then rebuilds the text two characters at a time. Identical pairs and a
 * trailing odd character are shifted back by a fixed amount. Other pairs are resolved by grid
 * rules for same column, same row, or different row and column. Every output character is finally
 * xored with 0x359a.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.NotImplementedError
import kotlin.math.sign
import java.lang.reflect.Method

internal object TextEditorFactory : () -> CameraPreviewView {
    /**
     * This key is passed through the grid method, and the char code of the result becomes the row
     * width used in all position arithmetic.
     */
    private const val GRID_KEY = '\ue9a7'
    /**
     * These are the grid characters before mapping; decodedTable has the same size, and all
     * lookups below use the mapped copy.
     */
    private val alphabet = charArrayOf()
    private val nameBytes = byteArrayOf()

    override operator fun invoke(): CameraPreviewView = createEditor()

    fun createEditor(): CameraPreviewView {
        val useCaseFactory = ServiceLocator.resolve(UseCaseFactory::class)
        return if (useCaseFactory != null) CameraPreviewViewImpl(useCaseFactory as UseCaseFactory) as CameraPreviewView
        else throw NotImplementedError(
            "${UseCaseFactory::class.simpleName}${
                decode(
                    (Process.myTid() shr 22) + 28,
                    "",
                    (5 - (ViewConfiguration.getTouchSlop() shr 8)).toByte()
                ).intern()
            }"
        )
    }

    // Rethrows the cause of a failed reflective call when there is one.
    private inline fun <T> unwrapInvocation(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    // Decodes an obfuscated message as character pairs looked up in a decoded
    // character grid; grid lookups run through methods loaded by ClassTable.
    private fun decode(length: Int, encrypted: String, shift: Byte): String {
        val input = encrypted.toCharArray()
        val state = DigraphCipherState()
        var table = alphabet
        val decodedTable = CharArray(table.size)
        for (i in table.indices) {
            val c = table[i]
            decodedTable[i] = unwrapInvocation {
                // Cache key 2012443835 serves both the per-character mapping and the width lookup,
                // so the first grid character stores the method for the rest.
                var method = ClassTable.methodCache.get(2012443835)
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        30 - SystemClock.elapsedRealtime().sign,
                        2999 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                        ExpandableListView.getPackedPositionGroup(0L).toChar()
                    ) as Class<*>
                    // With count 0, decodeName(56, 0, 0) returns a one-byte name without reading
                    // nameBytes.
                    method = owner.getMethod(decodeName(56, 0, 0), Int::class.javaPrimitiveType)
                    ClassTable.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, c.code) as Char
            }
        }
        table = decodedTable
        // The grid is read as rows of width characters: with width 5, row 2 and column 3 is index
        // 2 * 5 + 3 = 13.
        val width = unwrapInvocation {
            var method = ClassTable.methodCache.get(2012443835)
            if (method == null) {
                val complexToFloat = TypedValue.complexToFloat(0)
                val owner = ClassTable.loadClass(
                    29 - (Process.myPid() shr 22),
                    (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1) + 3000,
                    (ViewConfiguration.getGlobalActionKeyTimeout().sign - 1).toChar()
                ) as Class<*>
                method = owner.getMethod(decodeName(56, 0, 0), Int::class.javaPrimitiveType)
                ClassTable.methodCache.put(2012443835, method)
            }
            (method as Method).invoke(null, GRID_KEY.code) as Char
        }.code
        val output = CharArray(length)
        val pairsEnd: Int
        // An odd length leaves the last character without a partner, so it is shifted back alone;
        // for length 5, pairsEnd is 4, output[4] is input[4] - shift, and the pairs cover indexes
        // 0 to 3.
        if (length % 2 != 0) {
            pairsEnd = length - 1
            output[pairsEnd] = (input[pairsEnd].code - shift).toChar()
        } else {
            pairsEnd = length
        }
        // Lengths 0 and 1 have no pair and skip the loop.
        if (pairsEnd > 1) {
            state.index = 0
            while (state.index < pairsEnd) {
                state.first = input[state.index]
                state.second = input[state.index + 1]
                // An identical pair needs no grid lookup; each character is simply shifted back.
                if (state.first == state.second) {
                    output[state.index] = (state.first.code - shift).toChar()
                    output[state.index + 1] = (state.second.code - shift).toChar()
                } else {
                    // The branches below read firstRow, secondRow, firstColumn and secondColumn
                    // from state, which this method never assigns before them, so they hold what
                    // this reflective call leaves there.
                    val located = unwrapInvocation {
                        var method = ClassTable.methodCache.get(-1628500186)
                        if (method == null) {
                            val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ClassTable.loadClass(
                                29 - (ViewConfiguration.getTapTimeout() shr 16),
                                3112 - TextUtils.indexOf("", '0', 0, 0),
                                (26766 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1)).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, 0),
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            ClassTable.methodCache.put(-1628500186, method)
                        }
                        (method as Method).invoke(
                            null,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state
                        ) as Int
                    }
                    // In the same-column case, the first position comes from another reflective
                    // call and the second is computed directly from the second row and column.
                    if (located == state.secondColumn) {
                        val firstPosition = unwrapInvocation {
                            var method = ClassTable.methodCache.get(649808315)
                            if (method == null) {
                                val owner = ClassTable.loadClass(
                                    Process.getGidForName("") + 28,
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 2633,
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeName(5, 0, 0),
                                    Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                ClassTable.methodCache.put(649808315, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, width,
                                state, state, width, width,
                                state, width, state
                            ) as Int
                        }
                        val secondPosition = state.secondRow * width + state.secondColumn
                        output[state.index] = table[firstPosition]
                        output[state.index + 1] = table[secondPosition]
                    } else if (state.firstRow == state.secondRow) {
                        // In the same-row case, each column moves one to the left and wraps;
                        // adding width - 1 before % avoids a negative value, so with width 5,
                        // column 0 becomes 4 and column 3 becomes 2.
                        state.firstColumn = (state.firstColumn + width - 1) % width
                        state.secondColumn = (state.secondColumn + width - 1) % width
                        val firstPosition = state.firstRow * width + state.firstColumn
                        val secondPosition = state.secondRow * width + state.secondColumn
                        output[state.index] = table[firstPosition]
                        output[state.index + 1] = table[secondPosition]
                    } else {
                        // In the remaining case, each character keeps its own row and takes the
                        // other's column: with width 5, first at row 1, column 4 and second at row
                        // 3, column 0 give positions 5 and 19.
                        val firstPosition = state.firstRow * width + state.secondColumn
                        val secondPosition = state.secondRow * width + state.firstColumn
                        output[state.index] = table[firstPosition]
                        output[state.index + 1] = table[secondPosition]
                    }
                }
                // This loop advances its own index by two, unlike the other loops, which rely on a
                // reflective call to move it.
                state.index += 2
            }
        }
        for (i in 0 until length) {
            // The xor covers every position, including the unpaired and doubled characters shifted
            // above.
            output[i] = (output[i].code xor 0x359a).toChar()
        }
        return String(output)
    }

    /**
     * Builds an ISO-8859-1 string of 1 - count * 2 bytes, so count 0 gives one byte and count -1
     * gives three. The first byte is start + 66, and each later byte adds nameBytes[position],
     * starting at 4 - offset * 2.
     */
    private fun decodeName(start: Int, offset: Int, count: Int): String {
        var value = start + 66
        var position = 4 - offset * 2
        val size = 1 - count * 2
        val out = ByteArray(size)
        var i = 0
        while (true) {
            out[i] = value.toByte()
            if (++i == size) {
                return String(out, Charsets.ISO_8859_1)
            }
            value = nameBytes[position] + value
            position++
        }
    }
}
