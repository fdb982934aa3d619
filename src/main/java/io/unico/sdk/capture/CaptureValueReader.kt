/*
 * Supplies three string values from a CaptureValueSource, and when the source returns null, builds
 * a fallback by passing an encoded literal through a shared private decoder. The decoder in the
 * companion object first maps its character table through a static method found by reflection. It
 * then gets an offset by passing keyValue to a second reflected method. Finally it maps each input
 * element through the table in reverse order. Reflected methods are looked up once, stored in
 * ReflectionCache.methodCache under fixed integer keys, and named by strings that decodeName
 * builds from cipherKey.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// Reads string values from the owner, falling back to encoded defaults when a value is missing.
public class CaptureValueReader(private val owner: CaptureValueSource) {
    /**
     * Returns the owner's value unchanged when it is non-null; otherwise the fallback is decoded
     * with a shift built from a platform call plus 127.
     */
    public fun readStates(): String {
        var value = owner.statesValue()
        if (value == null) {
            val shift = TextUtils.indexOf("", "", 0) + 127
            val out = arrayOfNulls<Any>(1)
            decodeString(null, shift, null, "", out)
            // decodeString writes a String into out[0] on every path that returns normally, so
            // this cast holds; interning makes equal fallbacks share one String instance.
            value = (out[0] as String).intern()
        }
        return value
    }

    public fun readBackground(): String {
        var value = owner.backgroundValue()
        if (value == null) {
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            // The sign of the packed position (-1, 0 or 1) is subtracted from 126 to form the
            // shift.
            val shift = 126 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodeString(null, shift, null, "", out)
            value = (out[0] as String).intern()
        }
        return value
    }

    public fun readDispatch(): String {
        var value = owner.dispatchValue()
        if (value == null) {
            // Touch slop shifted right by 8 bits is added to 127, so any slop below 256 adds
            // nothing to the shift.
            val shift = (ViewConfiguration.getWindowTouchSlop() shr 8) + 127
            val out = arrayOfNulls<Any>(1)
            decodeString(null, shift, null, "", out)
            value = (out[0] as String).intern()
        }
        return value
    }

    private companion object {
        /**
         * Source bytes for decodeName, assigned by initCipher from the companion's init block,
         * which runs before any companion function can be called.
         */
        private var cipherKey: ByteArray? = null
        private var cipherOffset: Int = 0
        private var useChars: Boolean = true
        /**
         * useBytes is checked before useChars, so while it is true the byte path runs and the char
         * path is never reached.
         */
        private var useBytes: Boolean = true
        /**
         * Lookup table indexed by shifted input codes; each call maps it into a new array, so the
         * stored array is never modified.
         */
        private var tableChars: CharArray? = charArrayOf()
        /**
         * Seed passed to the reflected offset method; the Int that method returns is subtracted
         * from every char looked up in the table.
         */
        private var keyValue: Int = 224900894

        init {
            initCipher()
        }

        private fun initCipher() {
            cipherKey =
                byteArrayOf()
            cipherOffset = 188
        }

        // Decodes an encoded string literal into out[0]; reflection failures rethrow their cause.
        private fun decodeString(indices: IntArray?, shift: Int, key: String?, input: String?, out: Array<Any?>) {
            // The byte path reads only input, the char path only key, and the index path only
            // indices, so the arguments a path does not read may be null.
            val bytes = input?.toByteArray(charset(""))
            val chars = key?.toCharArray()
            val cursor = DecodeCursor()
            var table = tableChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in 0 until table.size) {
                    // Each table char is passed by its code to a static (Int) -> Char method,
                    // which is resolved once and then served from the cache.
                    val mappedChar = try {
                        var method = ReflectionCache.methodCache[1989253885]
                        if (method == null) {
                            val type = ReflectionCache.resolveClass(
                                -16777189 - Color.rgb(0, 0, 0),
                                TextUtils.indexOf("", "", 0) + 2440,
                                Drawable.resolveOpacity(0, 0).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 2, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            ReflectionCache.methodCache[1989253885] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, and an exception with no cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            val seed = keyValue
            val offset = try {
                var method = ReflectionCache.methodCache[2121126195]
                if (method == null) {
                    val type = ReflectionCache.resolveClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 59,
                        Color.alpha(0) + 1722,
                        (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.java)
                    ReflectionCache.methodCache[2121126195] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useBytes) {
                // Input is read from the end, so result[0] comes from the last byte; each byte
                // value plus shift is used as the table index, so it must land inside the table.
                cursor.size = bytes!!.size
                val result = CharArray(cursor.size)
                cursor.index = 0
                // The loop body never advances cursor.index itself, so the loop ends only because
                // the reflected two-argument method, given the cursor, advances it.
                while (cursor.index < cursor.size) {
                    result[cursor.index] =
                        (table!![bytes[cursor.size - 1 - cursor.index] + shift].code - offset).toChar()
                    try {
                        var method = ReflectionCache.methodCache[-511316555]
                        if (method == null) {
                            val type = ReflectionCache.resolveClass(
                                34 - KeyEvent.keyCodeFromString(""),
                                2818 - Drawable.resolveOpacity(0, 0),
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            if (useChars) {
                cursor.size = chars!!.size
                val result = CharArray(cursor.size)
                cursor.index = 0
                while (cursor.index < cursor.size) {
                    result[cursor.index] =
                        (table!![chars[cursor.size - 1 - cursor.index].code - shift].code - offset).toChar()
                    try {
                        var method = ReflectionCache.methodCache[-511316555]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val type = ReflectionCache.resolveClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 35,
                                2818 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // The index path advances through position itself, so it needs no reflected call.
            var position = 0
            cursor.size = indices!!.size
            val result = CharArray(cursor.size)
            while (true) {
                cursor.index = position
                if (cursor.index >= cursor.size) {
                    break
                }
                // Order is reversed here too: with three indices, result[0] uses indices[2] and
                // result[2] uses indices[0].
                result[cursor.index] =
                    (table!![indices[cursor.size - 1 - cursor.index] - shift].code - offset).toChar()
                position = cursor.index + 1
            }
            out[0] = String(result)
        }

        // Builds a short name from the cipher key bytes into out[0].
        private fun decodeName(start: Int, base: Short, count: Int, out: Array<Any?>) {
            // The output length is 1 - 3*count, and the loop returns once index equals -3*count,
            // so count 0 yields exactly one byte, 111 - base, written before cipherKey is read.
            var source = 3 - start * 3
            val scaled = count * 3
            var value = 111 - base
            val raw = cipherKey
            val result = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index = -1
            // When cipherKey is null, the starting value also gets source added.
            if (raw == null) {
                index = -1
                value = source + value
            }
            while (true) {
                source++
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has as many chars
                    // as result has bytes.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte adds the next cipherKey byte to the running value; key bytes are
                // read starting at index 4 - 3*start, one step further per byte.
                value = raw!![source] + value
            }
        }
    }
}
