/*
 * Pairs an EncryptedData value with a plain label and renders both as text, with the surrounding
 * label text made at run time by decode. decode slices a range of ENCODED_CHARS and makes two
 * passes over it, both driven by a CounterState that a reflected advance method moves forward. The
 * first pass widens each char to a Long through one reflected method, then mixes it with the
 * index, KEY and the seed char through another. The second pass narrows each Long to a char.
 * Reflected methods are cached in ReflectionCache.methods, and methodName builds their names from
 * NAME_BYTES.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

data class EncryptedLabel constructor(val encrypted: EncryptedData,
                                      val label: String)
{
    override fun toString(): String {
        // Touch slop and scroll bar size under 256 shift to 0, so this call reads 23 chars from
        // index 0 with seed char 0.
        val prefix = decode((ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                TextUtils.indexOf("", "", 0),
                23 - (ViewConfiguration.getScrollBarSize() shr 8)).intern()
        val value = encrypted.toString()
        // With a max key code under 65536 the start is 23, and TextUtils.indexOf on an empty
        // string returns -1, so the length is 5. That covers indices 23 to 27.
        val separator = decode((ViewConfiguration.getTouchSlop() shr 8).toChar(),
                23 - (KeyEvent.getMaxKeyCode() shr 16),
                4 - TextUtils.indexOf("", '0')).intern()
        // The label is appended as given, and a literal parenthesis closes the text.
        return prefix + value + separator + label + ")"
    }

    companion object {
        private const val KEY = 806202555915430351L
        private val ENCODED_CHARS = charArrayOf()
        private val NAME_BYTES: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string with helpers that are looked up through reflection.
        private fun decode(seed: Char, start: Int, length: Int): String {
            val counter = CounterState()
            // Holds the full Long result per position, which is narrowed only after every position
            // is computed.
            val values = LongArray(length)
            counter.index = 0
            while (counter.index < length) {
                val position = counter.index
                // This read is outside the try, so start plus length above the array size throws
                // directly.
                val tableChar = ENCODED_CHARS[start + counter.index]
                try {
                    var expand = ReflectionCache.methods[1526814333]
                    if (expand == null) {
                        val owner = ReflectionCache.loadClass(View.resolveSize(0, 0) + 51,
                                ((Process.getThreadPriority(0) + 20) shr 6) + 867,
                                (30725 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()) as Class<*>
                        val first: Byte = 0
                        val second = first
                        expand = owner.getMethod(methodName(first.toShort(), second.toInt(), second.toShort()),
                                Int::class.javaPrimitiveType)
                        ReflectionCache.methods[1526814333] = expand
                    }
                    // The table char enters as its code point and comes back widened to a Long.
                    val expanded = (expand as Method).invoke(null, tableChar.code) as Long

                    val step = counter.index.toLong()
                    val key = KEY
                    var transform = ReflectionCache.methods[790308448]
                    if (transform == null) {
                        val zoomSign = ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                        val timeoutSign = ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
                        val owner = ReflectionCache.loadClass(zoomSign + 46,
                                646 - timeoutSign,
                                KeyEvent.keyCodeFromString("").toChar()) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        transform = owner.getMethod(methodName(first.toShort(), second.toInt(), (second - 1).toShort()),
                                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[790308448] = transform
                    }
                    // The seed char is passed as its code, so seed 0 passes 0.
                    values[position] = (transform as Method).invoke(null, expanded, step, key, seed.code) as Long

                    // The same cached advance method serves both passes because they share one
                    // cache key.
                    var advance = ReflectionCache.methods[-1779552714]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(55 - TextUtils.getOffsetBefore("", 0),
                                52 - View.getDefaultSize(0, 0),
                                (16896 - TextUtils.indexOf("", '0', 0, 0)).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1779552714] = advance
                    }
                    (advance as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            // The counter is reset so the second pass starts again at position 0.
            counter.index = 0
            while (counter.index < length) {
                // toInt().toChar() keeps only the low 16 bits, so a value of 65601 becomes char
                // 65.
                chars[counter.index] = values[counter.index].toInt().toChar()
                try {
                    var advance = ReflectionCache.methods[-1779552714]
                    if (advance == null) {
                        val timeoutSign = ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
                        advance = (ReflectionCache.loadClass(55 - Gravity.getAbsoluteGravity(0, 0),
                                Drawable.resolveOpacity(0, 0) + 52,
                                (timeoutSign + 16896).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1779552714] = advance
                    }
                    (advance as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Builds a method name from the packed byte table.
        private fun methodName(length: Short, seed: Int, start: Short): String {
            // position is raised before each write, so with start 0 the first table byte read is
            // at index 4.
            var position = 3 - start * 2
            val source = NAME_BYTES
            // Three output bytes per unit of length follow the first, and length 0 yields a
            // one-char name.
            val last = length * 3
            var value = 101 - seed * 4
            val out = ByteArray(last + 1)
            // A null table lowers the start value by the current position.
            if (source == null) {
                value += -position
            }
            var index = 0
            while (true) {
                position++
                out[index] = value.toByte()
                val nextIndex = index + 1
                // The check comes after the write, so out is filled through index last inclusive,
                // which makes last plus one bytes.
                if (index == last) {
                    return asciiString(out)
                }
                // Each later char is the previous value minus the table byte at the advanced
                // position.
                value += -source!![position]
                index = nextIndex
            }
        }

        // Same as the ASCII String(byte[], 0) constructor: every byte becomes one char.
        private fun asciiString(bytes: ByteArray): String =
                String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
    }
}
