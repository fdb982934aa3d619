/*
 * Holds a configuration that Gson fills from JSON, made of three nullable sections whose setters
 * are private, so code outside the class cannot assign them and Gson writes the fields
 * reflectively. equals and hashCode compare the three sections by value. toString joins them with
 * separator strings built at run time by the companion's decodeText. decodeText copies a slice of
 * a char table and maps each char through static methods found by reflection and cached in
 * ReflectionLoader.methodCache. It then rotates, reverses and shifts the slice, while decodeName
 * builds those methods' names from a byte table by running differences.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class CaptureConfiguration {
    @SerializedName("uiText")
    var uiText: UiText? = null
        private set

    @SerializedName("jalvoliaData")
    var jalvoliaData: JalvoliaData? = null
        private set

    @SerializedName("dorothyData")
    var dorothyData: DorothyData? = null
        private set

    /**
     * Two configurations are equal when all three sections are equal; a null section equals only
     * another null section.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureConfiguration) return false
        val child: CaptureConfiguration = other
        if (jalvoliaData != child.jalvoliaData) return false
        if (dorothyData != child.dorothyData) return false
        if (uiText != child.uiText) return false
        return true
    }

    /**
     * Combines the same three sections as equals with the usual 31 multiplier and 0 for null, so
     * equal objects hash alike; with all three sections null the result is 0.
     */
    override fun hashCode(): Int {
        var result = jalvoliaData?.hashCode() ?: 0
        result = 31 * result + (dorothyData?.hashCode() ?: 0)
        result = 31 * result + (uiText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // decodeText returns nothing, so a one-element array serves as its output slot, read back
        // as element 0.
        val prefix = arrayOfNulls<Any>(1)
        decodeText("", intArrayOf(), true, prefix)
        // intern returns the pooled instance of the decoded text.
        val start = (prefix[0] as String).intern()
        val jalvoliaText = jalvoliaData.toString()
        val middle = arrayOfNulls<Any>(1)
        decodeText("", intArrayOf(), false, middle)
        val separator = (middle[0] as String).intern()
        val dorothyText = dorothyData.toString()
        val suffix = arrayOfNulls<Any>(1)
        decodeText("", intArrayOf(), true, suffix)
        // Null sections are rendered as the text "null" by Kotlin's nullable toString and string
        // concatenation.
        return start + jalvoliaText + separator + dorothyText + (suffix[0] as String).intern() + uiText + ""
    }

    companion object {
        /**
         * nameTable supplies the successive differences that decodeName subtracts; nameSeed's low
         * two bits choose the base passed to decodeName for the first mapping method.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private val nameSeed: Int = 157
        /**
         * charTable is the source text for decodeText; each call maps it into a local copy and
         * never writes it back.
         */
        private var charTable: CharArray? = charArrayOf()

        // Decodes a slice of the char table; offsets holds start, length, shift and rotation.
        private fun decodeText(key: String?, offsets: IntArray, reverse: Boolean, out: Array<Any?>) {
            // flags holds one byte per output position, and a value of 1 selects the first of the
            // two per-position mapping methods.
            val flags = if (key != null) (key as java.lang.String).getBytes("") else null
            // holder is the loop cursor shared with the reflected step method, which receives it
            // and must advance position, or the loop below would not end.
            val holder = DecodeCursor()
            // offsets[2] is the amount subtracted from every char at the end, and offsets[3] is
            // the left rotation applied before reversal.
            val offset = offsets[0]
            val length = offsets[1]
            val d0 = offsets[2]
            val d1 = offsets[3]
            var localCharTable = charTable

            // The whole table is remapped char by char on every call before any slicing, so the
            // cost grows with the table size, not the slice length.
            if (localCharTable != null) {
                val mapped = CharArray(localCharTable.size)
                for (i in 0 until localCharTable.size) {
                    val c = localCharTable[i]
                    val charValue: Char
                    try {
                        // Methods are cached under fixed integer keys, so loadClass and getMethod
                        // run only on the first lookup for each key.
                        var method = ReflectionLoader.methodCache.get(192865687)
                        if (method == null) {
                            val owner = ReflectionLoader.loadClass(
                                Color.alpha(0) + 28,
                                2762 - Drawable.resolveOpacity(0, 0),
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            val base = (nameSeed and 3).toByte()
                            val first = (base - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base, first.toShort(), first.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionLoader.methodCache.put(192865687, method)
                        }
                        // A null receiver means the looked-up method must be static.
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown exceptions, so the cause is rethrown to surface
                        // the underlying error.
                        throw e.cause ?: e
                    }
                    mapped[i] = charValue
                }
                localCharTable = mapped
            }

            var chars = CharArray(length)
            // The slice starts at offsets[0] and spans offsets[1] chars, so both must fall inside
            // the table.
            System.arraycopy(localCharTable, offset, chars, 0, length)

            if (flags != null) {
                val decoded = CharArray(length)
                holder.position = 0
                // Each decoded char is fed into the mapping of the next one, so the output is
                // chained; the first position uses code 0 as its predecessor.
                var prevChar = '\u0000'
                // The step method advances holder.position.
                while (holder.position < length) {
                    val index = holder.position
                    val current = chars[holder.position]
                    val charValue: Char
                    if (flags[holder.position].toInt() == 1) {
                        try {
                            var method = ReflectionLoader.methodCache.get(-906496827)
                            if (method == null) {
                                val owner = ReflectionLoader.loadClass(
                                    53 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    2387 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                    (38561 - TextUtils.indexOf("", "", 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionLoader.methodCache.put(-906496827, method)
                            }
                            charValue = (method as Method).invoke(null, current.code, prevChar.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        try {
                            var method = ReflectionLoader.methodCache.get(1875659467)
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val owner = ReflectionLoader.loadClass(
                                    30 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                    Color.green(0) + 3113,
                                    ((ViewConfiguration.getScrollBarSize() shr 8) + 26766).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(2, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionLoader.methodCache.put(1875659467, method)
                            }
                            charValue = (method as Method).invoke(null, current.code, prevChar.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    decoded[index] = charValue
                    // position has not advanced yet, so this reads the char just stored at index.
                    prevChar = decoded[holder.position]
                    try {
                        var method = ReflectionLoader.methodCache.get(266633811)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionLoader.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 28,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2095,
                                KeyEvent.normalizeMetaState(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(56, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache.put(266633811, method)
                        }
                        (method as Method).invoke(null, holder, holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }

            // Rotates left by d1: for "abcde" with d1 2, split is 3, "ab" moves to positions 3 and
            // 4 and "cde" to 0 through 2, giving "cdeab"; d1 must not exceed length.
            if (d1 > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - d1
                System.arraycopy(copy, 0, chars, split, d1)
                System.arraycopy(copy, d1, chars, 0, split)
            }

            // Reversal runs after rotation, so swapping the two steps would change the result.
            if (reverse) {
                val reversed = CharArray(length)
                holder.position = 0
                while (holder.position < length) {
                    reversed[holder.position] = chars[length - holder.position - 1]
                    holder.position = holder.position + 1
                }
                chars = reversed
            }

            // Subtracts offsets[2] from every char code, so 'd' (100) with a shift of 3 becomes
            // 'a' (97); a zero or negative shift skips this step.
            if (d0 > 0) {
                holder.position = 0
                while (holder.position < length) {
                    chars[holder.position] = (chars[holder.position].code - offsets[2]).toChar()
                    holder.position = holder.position + 1
                }
            }

            out[0] = String(chars)
        }

        // Builds a reflected method name from the name table.
        private fun decodeName(base: Byte, count: Short, start: Int, out: Array<Any?>) {
            // The first output byte is 121 minus base, so base 1 gives 120.
            val initial = 121 - base
            val table = nameTable
            // value is the table index of the first difference, and size is the output length;
            // with count 0 the size is 1 and only the initial byte is returned.
            var value = start * 4 + 4
            val size = count * 3 + 1
            val result = ByteArray(size)
            var written: Int
            var delta: Int
            var cursor: Int
            // Without a table, the first byte written is the index start*4+4 minus size rather
            // than the initial byte.
            if (table == null) {
                delta = size
                cursor = value
                written = 0
            } else {
                result[0] = initial.toByte()
                written = 1
                if (written == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                delta = table[value].toInt()
                cursor = value
                value = initial
            }
            while (true) {
                cursor++
                val position = written
                // Each further byte is the previous one minus the current difference, so 120 with
                // differences 5 then -3 yields 115 and then 118.
                value += -delta
                written = position + 1
                result[position] = value.toByte()
                if (written == size) break
                delta = table!![cursor].toInt()
            }
            // ISO_8859_1 turns each byte into the char with the same unsigned code from 0 to 255.
            out[0] = String(result, Charsets.ISO_8859_1)
        }
    }
}
