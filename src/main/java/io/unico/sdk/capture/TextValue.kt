/*
 * Wraps one source string as a value type: equality and hashing follow the string, and toString
 * surrounds it with a decoded prefix and a closing parenthesis. Its methods also step the
 * companion counters stateA and stateB, which wrap modulo 128 and are shared by all instances. The
 * decode path runs in fixed stages. It maps charTable through a reflectively loaded method and
 * slices it, then optionally chains each character through one of two further methods chosen by a
 * per-position byte. Finally it rotates, reverses and shifts the characters down. The reflective
 * methods are resolved once, named by decodeChars, and cached in ReflectiveLoader.methodCache.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class TextValue
@JvmOverloads
constructor (private val source: String) {

    fun source(): String {
        val next = stateB + 27
        stateA = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return source
    }

    // Two TextValue objects are equal when their source strings are equal. This matches hashCode,
    // which uses source.hashCode().
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TextValue) {
            val next = stateA + 69
            stateB = next % 128
            return next % 2 != 0
        }
        if (this.source != other.source) {
            val next = stateB + 107
            stateA = next % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val next = stateB + 11
        stateA = next % 128
        // The hash depends on source alone, so equal TextValue objects share a hash.
        val hashCode = this.source.hashCode()
        val after = stateA + 53
        stateB = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return hashCode
    }

    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        // The prefix is decoded into out[0] and interned, so repeated toString calls share one
        // String instance for it.
        decrypt("", intArrayOf(), true, out)
        val text = (out[0] as String).intern() + source + ")"
        val next = stateA + 33
        stateB = next % 128
        return text
    }

    companion object {
        /**
         * Declared before the init block so that initKeys' assignment is not overwritten by this
         * initializer, because companion initializers run in textual order.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex: Int = 0

        init {
            initKeys()
        }

        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var stateB: Int = 0
        private var stateA: Int = 1
        /**
         * decrypt maps this table into a fresh array and slices that copy, so charTable itself is
         * never modified.
         */
        private var charTable: CharArray? = charArrayOf()

        // Decodes an obfuscated string; params holds offset, length, shift and rotation.
        private fun decrypt(
            data: String?,
            params: IntArray,
            reverse: Boolean,
            os: Array<Any?>
        ) {
            // When data is null, the chaining stage is skipped. Otherwise byte i selects the
            // method for character i, so data must supply at least length bytes.
            val bytes: ByteArray? = data?.toByteArray(Charsets.ISO_8859_1)
            val state = DecodeCursor()
            // params must hold at least four ints. offset and length select the slice, rotation is
            // applied before reversal, and shiftDown is applied last.
            val offset = params[0]
            val length = params[1]
            val shiftDown = params[2]
            val rotation = params[3]
            var table: CharArray? = charTable
            if (table != null) {
                // The whole table is mapped, not just the slice, with each character passed
                // through a cached method that takes one int; table then points at the mapped
                // copy.
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    val char = table[i]
                    val decoded: Char = try {
                        var method = ReflectiveLoader.methodCache.get(192865687)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val first = 28 - packed.compareTo(0L)
                            val second = (ViewConfiguration.getWindowTouchSlop() shr 8) + 2762
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectiveLoader.loadClass(
                                first,
                                second,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(0, 0, 0x37, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveLoader.methodCache.put(192865687, method)
                        }
                        (method as Method).invoke(null, char.code) as Char
                    } catch (e: Throwable) {
                        rethrow(e)
                    }
                    mapped[i] = decoded
                    val next = cursorA + 109
                    cursorB = next % 128
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Throws IndexOutOfBoundsException unless offset and length are non-negative and
            // offset + length fits within the table.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val mixed = CharArray(length)
                state.index = 0
                var lastState = '\u0000'
                while (state.index < length) {
                    // A byte equal to 1 selects one method, and every other value, including 0,
                    // selects the other. Both methods receive the current character and lastState,
                    // which starts at code 0. This makes each output depend on the one before it.
                    if (bytes[state.index].toInt() == 1) {
                        val next = cursorB + 11
                        cursorA = next % 128
                        val position = state.index
                        val current = chars[state.index]
                        val decoded: Char = try {
                            var method = ReflectiveLoader.methodCache.get(-906496827)
                            if (method == null) {
                                val type = ReflectiveLoader.loadClass(
                                    53 - View.resolveSize(0, 0),
                                    2386 - TextUtils.lastIndexOf("", '0', 0),
                                    (38561 - TextUtils.indexOf("", "", 0, 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(0, 0, 0x38, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectiveLoader.methodCache.put(-906496827, method)
                            }
                            (method as Method).invoke(null, current.code, lastState.code) as Char
                        } catch (e: Throwable) {
                            rethrow(e)
                        }
                        mixed[position] = decoded
                    } else {
                        val position = state.index
                        val current = chars[state.index]
                        val decoded: Char = try {
                            var method = ReflectiveLoader.methodCache.get(1875659467)
                            if (method == null) {
                                val type = ReflectiveLoader.loadClass(
                                    29 - View.combineMeasuredStates(0, 0),
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 3113,
                                    (26766 - View.MeasureSpec.getMode(0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(0, 0, 0x36, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectiveLoader.methodCache.put(1875659467, method)
                            }
                            (method as Method).invoke(null, current.code, lastState.code) as Char
                        } catch (e: Throwable) {
                            rethrow(e)
                        }
                        mixed[position] = decoded
                    }
                    // lastState takes the decoded output rather than the input character, so the
                    // chain runs over results.
                    lastState = mixed[state.index]
                    // advances the cursor
                    try {
                        // Unlike the reversal and shift loops below, this loop has no
                        // state.index++ of its own; state is advanced only by this invoked method.
                        var method = ReflectiveLoader.methodCache.get(266633811)
                        if (method == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val type = ReflectiveLoader.loadClass(
                                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 28,
                                2095 - KeyEvent.getDeadChar(0, 0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectiveLoader.methodCache.put(266633811, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        rethrow(e)
                    }
                }
                chars = mixed
            }
            // Rotates left by rotation. For length 5 and rotation 2, abcde becomes cdeab, with the
            // first two characters moving to positions 3 and 4. rotation must not exceed length,
            // or split goes negative and arraycopy throws.
            if (rotation > 0) {
                val next = cursorB + 17
                cursorA = next % 128
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so cdeab from the previous example becomes baedc.
            if (reverse) {
                val flipped = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    flipped[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = flipped
            }
            // Each char code drops by shiftDown; for example, 100 with shiftDown 3 becomes 97. A
            // negative result wraps into the high char range through toChar.
            if (shiftDown > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = (chars[state.index].code - shiftDown).toChar()
                    state.index++
                }
            }
            os[0] = String(chars)
        }

        /**
         * Called once from the companion init block; it sets keyBytes to an empty array and sets
         * keyIndex.
         */
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyIndex = 199
        }

        // Builds a method name from the key bytes.
        private fun decodeChars(
            base: Int, index: Int, intMod: Int, reorderData: Array<Any?>
        ) {
            // The output length is 1 - 3 * index. With index 0 the loop writes one byte, equal to
            // intMod + 65, and returns before reading any key byte.
            var value: Int = intMod + 65
            val lookupChars: ByteArray? = keyBytes
            val span: Int = index * 3
            // The cursor is incremented at the start of each pass, so key bytes are read from 4 -
            // 4 * base onward.
            var lookupCursorIndex: Int = 3 - base * 4
            val result = ByteArray(1 - span)
            val last: Int = 0 - span
            var position: Int = -1
            // When keyBytes is null, the first byte comes from the cursor and last instead. Any
            // further byte would then dereference the missing key.
            if (lookupChars == null) {
                position = -1
                value = -lookupCursorIndex + last
            }
            while (true) {
                lookupCursorIndex++
                position++
                result[position] = value.toByte()
                // position starts at -1 and is incremented before each write, so the first byte
                // lands at 0 and the loop stops after writing at last, which equals -span.
                if (position == last) {
                    reorderData[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = -lookupChars!![lookupCursorIndex] + value
            }
        }

        /**
         * Unwraps the InvocationTargetException that Method.invoke adds, so callers see the
         * target's own exception. An exception without a cause is thrown unchanged.
         */
        private fun rethrow(e: Throwable): Nothing {
            throw e.cause ?: e
        }
    }
}
