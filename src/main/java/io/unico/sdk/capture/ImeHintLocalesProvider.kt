/*
 * Builds a CapturePresenter around the CaptureUseCase registered in ServiceLocator and serves as a
 * () -> CapturePresenter factory. When no use case is registered, a NotImplementedError carries
 * the type's simple name plus a suffix from decryptString. decryptString first maps table through
 * a reflective helper and derives a row width from pivot. It then turns the input, two characters
 * at a time, into entries of the mapped table, using row and column positions held in a
 * PairDecoderState. A final XOR with 0x359a applies to every output character. Helpers are cached
 * in ReflectionRegistry.methodCache under fixed keys, and their names come from decodeLookupName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.NotImplementedError
import java.lang.reflect.Method

internal object ImeHintLocalesProvider : () -> CapturePresenter {
    
    override fun invoke(): CapturePresenter {
        return create()
    }

    /**
     * Each call builds a new presenter; this object holds no instance of its own.
     */
    fun create(): CapturePresenter {
        return CapturePresenter(
            (ServiceLocator.resolve(CaptureUseCase::class) ?: throw NotImplementedError(
                CaptureUseCase::class.simpleName + decryptString(
                    28 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    "",
                    (59 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte()
                ).intern()
            )) as CaptureUseCase
        )
    }
    private var keyBytes: ByteArray = byteArrayOf()
    
    private var keySeed: Int = 129
    
    /**
     * Output characters are taken from a copy of table mapped through a helper, never from table
     * itself.
     */
    private var table: CharArray = CharArray(0)
    /**
     * The row width used for indexing is the helper's result for pivot.code, not pivot's own code.
     */
    private var pivot: Char = 0xe9a4.toChar()
    
    // Builds the name of a method that is looked up by reflection.
    private fun decodeLookupName(count: Int, start: Short, base: Byte): String {
        // Position is advanced before each read, so the first byte read is at 4 - start * 2. With
        // count 0, as in every call here, one byte (base + 66) is written and keyBytes is not
        // read. The bases 0x38, 0 and 5 give three different names.
        val source = keyBytes
        var value = base + 66
        val last = count * 3
        var position = 3 - start * 2
        val out = ByteArray(last + 1)
        var index = 0
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            position++
            val next = source[position]
            index++
            value = -next + value
        }
    }

    // Decodes an obfuscated string pair by pair over a character table, then unmasks it.
    private fun decryptString(hint: Int, key: String, salt: Byte): String {
        val chars = key.toCharArray()
        val state = PairDecoderState()
        var alphabet = table
        val decodedTable = CharArray(alphabet.size)
        // Every table entry goes through the same cached single-argument helper, one character
        // code at a time.
        for (i in alphabet.indices) {
            val c = alphabet[i]
            decodedTable[i] = try {
                var method = ReflectionRegistry.methodCache.get(2012443835)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        29 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        3001 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    method = type.getMethod(decodeLookupName(0, 0, 0x38), Int::class.javaPrimitiveType)
                    ReflectionRegistry.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        alphabet = decodedTable
        // width is the row length: a row and column become a table index as row * width + column.
        val width = try {
            var method = ReflectionRegistry.methodCache.get(2012443835)
            if (method == null) {
                val type = ReflectionRegistry.loadClass(
                    29 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        .let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 3000,
                    PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }.toChar()
                ) as Class<*>
                method = type.getMethod(decodeLookupName(0, 0, 0x38), Int::class.javaPrimitiveType)
                ReflectionRegistry.methodCache.put(2012443835, method)
            }
            ((method as Method).invoke(null, pivot.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The output size is hint, not the key's length, so the key must hold at least hint
        // characters.
        val out = CharArray(hint)
        val end: Int
        // An odd count leaves the last character to be handled alone. For example, hint 7 gives
        // end 6: characters 0 to 5 go in three pairs, and character 6 only has salt subtracted.
        if (hint % 2 != 0) {
            end = hint - 1
            out[end] = (chars[end].code - salt).toChar()
        } else {
            end = hint
        }
        // Pairs are processed only when at least two characters precede end.
        if (end > 1) {
            state.index = 0
            while (state.index < end) {
                state.first = chars[state.index]
                state.second = chars[state.index + 1]
                // An equal pair skips the table entirely; each character just has salt subtracted.
                if (state.first == state.second) {
                    out[state.index] = (state.first.code - salt).toChar()
                    out[state.index + 1] = (state.second.code - salt).toChar()
                } else {
                    // This method never assigns the row and column fields read below. They are
                    // filled by helper calls that receive the state.
                    val column = try {
                        var method = ReflectionRegistry.methodCache.get(-1628500186)
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                KeyEvent.keyCodeFromString("") + 29,
                                View.MeasureSpec.getSize(0) + 3113,
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 26766).toChar()
                            ) as Class<*>
                            method = type.getMethod(
                                decodeLookupName(0, 0, 0),
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            ReflectionRegistry.methodCache.put(-1628500186, method)
                        }
                        (method as Method).invoke(
                            null,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The branch taken depends on whether the helper's result matches
                    // state.secondColumn.
                    if (column == state.secondColumn) {
                        val firstIndex = try {
                            var method = ReflectionRegistry.methodCache.get(649808315)
                            if (method == null) {
                                val type = ReflectionRegistry.loadClass(
                                    27 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    2633 - (Process.myPid() shr 22),
                                    (-16777216 - Color.rgb(0, 0, 0)).toChar()
                                ) as Class<*>
                                method = type.getMethod(
                                    decodeLookupName(0, 0, 5),
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionRegistry.methodCache.put(649808315, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width,
                                width, state, state,
                                width, width, state,
                                width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The second character comes from the second row and column as they are,
                        // with no shift.
                        val secondIndex = state.secondRow * width + state.secondColumn
                        out[state.index] = alphabet[firstIndex]
                        out[state.index + 1] = alphabet[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        // Sharing a row moves each column one step left, wrapping around. With
                        // width 5, column 0 becomes 4 and column 3 becomes 2.
                        state.firstColumn = (state.firstColumn + width - 1) % width
                        state.secondColumn = (state.secondColumn + width - 1) % width
                        val firstIndex = state.firstRow * width + state.firstColumn
                        val secondIndex = state.secondRow * width + state.secondColumn
                        out[state.index] = alphabet[firstIndex]
                        out[state.index + 1] = alphabet[secondIndex]
                    } else {
                        // Otherwise the columns are swapped. With width 5, first (1,3) and second
                        // (2,0) give indexes 1*5+0 = 5 and 2*5+3 = 13.
                        val firstIndex = state.firstRow * width + state.secondColumn
                        val secondIndex = state.secondRow * width + state.firstColumn
                        out[state.index] = alphabet[firstIndex]
                        out[state.index + 1] = alphabet[secondIndex]
                    }
                }
                // The index moves by two, since each pass fills two output slots.
                state.index += 2
            }
        }
        // The XOR covers every slot, including the odd tail and equal pairs, after the salt was
        // subtracted.
        for (i in 0 until hint) {
            out[i] = (out[i].code xor 0x359a).toChar()
        }
        return String(out)
    }
}
