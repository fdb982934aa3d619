/*
 * Holds four optional integer timing settings and exposes them as a keyed map, a text form, and
 * value-based equality and hashing. The map keys and text labels are not literals: toMap and
 * toString each call decode four times and read each rebuilt string from a one-slot output array.
 * decode builds a string from the shared character table through per-character transforms, then
 * rotation, optional reversal and a subtraction shift. It finds some transform methods by
 * reflection and keeps them in ReflectionCache.methods under fixed integer ids. Every instance
 * shares the step and mark counters in the companion object, so which branch a call takes depends
 * on the calls made before it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Each setting is nullable: null stays null in the map, counts as 0 in hashCode and prints as null
 * in toString.
 */
class DisplayHint(
    private val timeSeconds: Int?,
    private val precisionSeconds: Int?,
    private val showProgressUnits: Int?,
    private val pauseTimeSeconds: Int?
) {
    fun toMap(): Map<String, Any?> {
        // Sets the shared step counter from the mark counter; with the starting mark of 1, entry
        // is 12 and instanceStep becomes 12.
        val entry = instanceMark + 11
        instanceStep = entry % 128
        // decode returns nothing and writes its string into out[0], so each key gets its own
        // one-element array; the third argument chooses whether decode reverses the characters.
        val first = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, first)
        val second = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, second)
        val third = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, third)
        val fourth = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, fourth)
        // Keys are interned strings; if two labels decoded to the same text, mapOf would keep the
        // later value for that key.
        val map = mapOf(
            (first[0] as String).intern() to timeSeconds,
            (second[0] as String).intern() to precisionSeconds,
            (third[0] as String).intern() to showProgressUnits,
            (fourth[0] as String).intern() to pauseTimeSeconds
        )
        // exit is computed from instanceMark again, not from entry; from the starting mark of 1 it
        // is 16, which is even, so the map is returned, while an odd sum throws
        // ArithmeticException instead.
        val exit = instanceMark + 15
        instanceStep = exit % 128
        if (exit % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return map
    }

    /**
     * Identity gives true at once; a non-DisplayHint gives false, and a mismatch in any of the
     * first three settings gives false, though the third can also throw when its counter sum is
     * odd.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = instanceStep + 27
            instanceMark = step % 128
            return true
        }
        if (other is DisplayHint) {
            // != on Int? compares by value, so two nulls match and null never matches a number.
            if (timeSeconds != other.timeSeconds) {
                return false
            }
            if (precisionSeconds != other.precisionSeconds) {
                return false
            }
            if (showProgressUnits != other.showProgressUnits) {
                val step = instanceMark + 65
                instanceStep = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                return false
            }
            var equal = true
            if (pauseTimeSeconds != other.pauseTimeSeconds) {
                val step = instanceStep + 49
                var mark = step % 128
                instanceMark = mark
                if (step % 2 != 0) {
                    equal = false
                }
                mark += 13
                instanceStep = mark % 128
                if (mark % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            return equal
        }
        return false
    }


    /**
     * Folds the settings with a multiplier of 31, with null counted as 0; for settings (1, 2, 3,
     * 4) the steps are 33, 1026, then 31810.
     */
    override fun hashCode(): Int {
        var rs = timeSeconds?.hashCode() ?: 0
        // These null checks only advance the shared counters; they never change rs, so equal
        // objects still hash equally.
        if (precisionSeconds == null) {
            val step = instanceStep + 111
            instanceMark = step % 128
        }
        rs = 31 * rs + (precisionSeconds?.hashCode() ?: 0)
        if (showProgressUnits != null) {
            val step = instanceStep + 117
            instanceMark = step % 128
        }
        rs = 31 * rs + (showProgressUnits?.hashCode() ?: 0)
        if (pauseTimeSeconds == null) {
            val step = instanceMark + 83
            instanceStep = step % 128
        }
        rs = 31 * rs + (pauseTimeSeconds?.hashCode() ?: 0)
        return rs
    }

    /**
     * Writes each decoded label followed by its setting; string concatenation turns a null setting
     * into the text null.
     */
    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, first)
        val second = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, second)
        val third = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, third)
        val fourth = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, fourth)
        val text = (first[0] as String).intern() + timeSeconds +
            (second[0] as String).intern() + precisionSeconds +
            (third[0] as String).intern() + showProgressUnits +
            (fourth[0] as String).intern() + pauseTimeSeconds + ""
        // From the starting mark of 1 the sum is 90, which is even, so the text is returned; an
        // odd sum throws NullPointerException.
        val step = instanceMark + 89
        instanceStep = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * State shared by every instance: the byte and character tables read by decode and
     * decodeString, plus counters that each call reads and rewrites.
     */
    companion object {
        private var encodedBytes: ByteArray? = null
        private var hintChars: CharArray? = null
        private var seed: Int = 0

        // Control-flow counters; their parity picks branches in the methods of this class.
        private var decodeStep: Int = 0
        /**
         * Starts at 1, so the first entry sum in decode is 58, which is even and does not throw.
         */
        private var decodeMark: Int = 1
        private var instanceStep: Int = 0
        private var instanceMark: Int = 1

        /**
         * Runs once when the companion is loaded, before any decode call, and sets both tables to
         * empty arrays.
         */
        init {
            DisplayHint.seed = 129
            encodedBytes = byteArrayOf()
            hintChars = charArrayOf()
        }

        // Rebuilds a string from the shared character table; the result is stored in out[0].
        private fun decode(input: String?, key: IntArray, reverse: Boolean, out: Array<Any?>) {
            // decodeStep is derived from decodeMark plus 57; an odd result throws before any input
            // is read.
            val entry = decodeMark + 57
            decodeStep = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            val bytes = input?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            // key needs at least four values: offset and length pick the slice of the table, shift
            // is subtracted from every char, and rotation moves the first chars to the end.
            val offset = key[0]
            val length = key[1]
            val shift = key[2]
            val rotation = key[3]
            var alphabet = hintChars
            // When the table is present, every char is first mapped through a reflected one-int
            // static method. That method is looked up in ReflectionCache.methods under 192865687
            // and stored there after it is first resolved.
            if (alphabet != null) {
                val source: CharArray = alphabet
                val size = source.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val step = decodeMark + 33
                    decodeStep = step % 128
                    val current = source[i]
                    mapped[i] = try {
                        var method = ReflectionCache.methods.get(192865687)
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                28 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                2762 - (ViewConfiguration.getTouchSlop() shr 8),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>
                            val nameByte = encodedBytes!![3]
                            method = owner.getMethod(
                                decodeString(55, nameByte.toShort(), nameByte.toShort()),
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(192865687, method)
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException; rethrowing
                        // the cause surfaces the underlying exception to the caller.
                        throw e.cause ?: e
                    }
                }
                alphabet = mapped
            }
            var chars = CharArray(length)
            // Copies length chars starting at offset; if offset plus length runs past the table,
            // arraycopy throws.
            System.arraycopy(alphabet, offset, chars, 0, length)
            if (bytes != null) {
                val start = decodeStep + 97
                decodeMark = start % 128
                val decodedChars = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    val step = decodeStep + 59
                    decodeMark = step % 128
                    // The step parity decides which byte value picks the transform cached under
                    // -906496827: on an even step a 0 byte does, on an odd step a 1 byte does.
                    // Every other byte goes to the transform cached under 1875659467.
                    val matches = if (step % 2 == 0) {
                        bytes[cursor.position].toInt() == 0
                    } else {
                        bytes[cursor.position].toInt() == 1
                    }
                    if (matches) {
                        val position = cursor.position
                        val current = chars[cursor.position]
                        decodedChars[position] = try {
                            var method = ReflectionCache.methods.get(-906496827)
                            if (method == null) {
                                val first = 53 - Color.alpha(0)
                                val second = TextUtils.getCapsMode("", 0, 0) + 2387
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ReflectionCache.resolveClass(
                                    first,
                                    second,
                                    (38562 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                                ) as Class<*>
                                val nameByte = encodedBytes!![3]
                                method = owner.getMethod(
                                    decodeString(56, nameByte.toShort(), nameByte.toShort()),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methods.put(-906496827, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val position = cursor.position
                        val current = chars[cursor.position]
                        decodedChars[position] = try {
                            var method = ReflectionCache.methods.get(1875659467)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val owner = ReflectionCache.resolveClass(
                                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 28,
                                    (Process.myTid() shr 22) + 3113,
                                    (26766 - ExpandableListView.getPackedPositionType(0L)).toChar()
                                ) as Class<*>
                                val nameByte = encodedBytes!![3]
                                method = owner.getMethod(
                                    decodeString(54, nameByte.toShort(), nameByte.toShort()),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methods.put(1875659467, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is set before the cursor moves, so the next position receives this
                    // result.
                    previous = decodedChars[cursor.position]
                    // Advances the cursor.
                    try {
                        // The cursor is advanced by a reflected method cached under 266633811 that
                        // receives the cursor twice; the loop depends on it, because nothing else
                        // here changes position.
                        var method = ReflectionCache.methods.get(266633811)
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                Color.alpha(0) + 28,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 2095,
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            val nameByte = encodedBytes!![3]
                            method = owner.getMethod(
                                decodeString(nameByte.toShort(), nameByte.toShort(), nameByte.toShort()),
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methods.put(266633811, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decodedChars
            }

            // Moves the first rotation chars to the end: for ABCDE with rotation 2, split is 3 and
            // the result is CDEAB.
            if (rotation > 0) {
                val step = decodeStep + 37
                decodeMark = step % 128
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the rotation is applied to the unreversed order.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                    val step = decodeStep + 59
                    decodeMark = step % 128
                }
                chars = reversed
            }
            // Subtracts shift from each char code; with shift 3, D becomes A.
            if (shift > 0) {
                cursor.position = 0
                val step = decodeStep + 29
                decodeMark = step % 128
                while (cursor.position < length) {
                    chars[cursor.position] = chars[cursor.position] - shift
                    cursor.position++
                }
            }
            out[0] = String(chars)
        }

        /**
         * Builds a string of 1 - 2*third bytes from encodedBytes. The running value starts at
         * first + 65, and each later byte subtracts the next table byte, read from index 2*second
         * + 4. A third of 0 gives a single byte, first + 65, and reads no table byte; a positive
         * third makes the array size negative and throws.
         */
        private fun decodeString(first: Short, second: Short, third: Short): String {
            var index = second * 2 + 4
            val doubled = third * 2
            var value = first + 65
            val source = encodedBytes
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position: Int
            if (source == null) {
                value = -value + last
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // ISO-8859-1 maps each byte to one char with the same unsigned code, so the
                    // string length equals the byte count.
                    return String(result, Charsets.ISO_8859_1)
                }
                // Table bytes are signed, so a byte of -3 adds 3 to value; toByte keeps only the
                // low 8 bits when the value is stored.
                value = -source!![index] + value
                index++
                position = next
            }
        }
    }
}
