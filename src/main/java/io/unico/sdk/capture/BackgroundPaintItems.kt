/*
 * Holds a background paint and a list of strings, and exposes them through accessors, equality, a
 * hash code and a text form. Most methods update one of two shared companion counters, and
 * hashCode picks its formula from their parity. toString builds its text from two pieces decoded
 * at call time by decryptChars. decryptChars resolves three helper methods through
 * ReflectionHelper, caches them, and gets their names from decryptBytes. The counters and caches
 * live in the companion object, so all instances share them and a call on any instance changes
 * what later calls see.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Both constructor values are kept exactly as given; the class adds no checks on the paint or the
 * list.
 */
class BackgroundPaintItems(private val backgroundPaint: BackgroundPaint, private val itemList: List<String>) {

    fun backgroundPaint(): BackgroundPaint {
        val ignored = 2 % 2
        // Reads counterB and stores (counterB + 99) % 128 into counterA, then stores (counterB +
        // 31) % 128 after fetching the paint, so the second write replaces the first; with
        // counterB at 1, counterA ends at 32.
        var cached = counterB
        val next = cached + 99
        counterA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val result = backgroundPaint
        cached += 31
        counterA = cached % 128
        val parity = cached % 2
        return result
    }

    fun itemList(): List<String> {
        val ignored = 2 % 2
        // Mirrors backgroundPaint with the counters swapped: counterB becomes (counterA + 115) %
        // 128 and then (counterA + 27) % 128, so a counterA of 0 leaves counterB at 27.
        val cached = counterA
        val next = cached + 115
        counterB = next % 128
        val parity = next % 2
        val result = itemList
        val after = cached + 27
        counterB = after % 128
        val afterParity = after % 2
        return result
    }

    override fun equals(other: Any?): Boolean {
        val ignored = 2 % 2
        // Two instances are equal when they hold the same paint object and lists that are equal by
        // List.equals; the same reference returns true at once, and any other type returns false.
        if (this === other) {
            val next = counterA + 59
            counterB = next % 128
            val parity = next % 2
            return true
        }
        if (other !is BackgroundPaintItems) {
            val next = counterB + 117
            counterA = next % 128
            val parity = next % 2
            return false
        }
        // The paint value is compared by identity.
        if (backgroundPaint !== other.backgroundPaint) {
            val next = counterA + 57
            counterB = next % 128
            if (next % 2 == 0) {
                val crash = 40 / 0
            }
            return false
        }
        // Unlike the paint, the list is compared structurally, so two distinct lists holding the
        // same strings in the same order match.
        if (itemList != other.itemList) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val ignored = 2 % 2
        // The formula depends on the parity of counterB + 89, so it is decided by shared state as
        // well as by the fields; a counterB of 1 gives 90, which is even and selects the 31 *
        // paint hash + list hash form.
        val next = counterB + 89
        counterA = next % 128
        val parity = next % 2
        val hashCode = backgroundPaint.hashCode()
        // In the odd case, shr uses only the low five bits of the list hash as the shift distance,
        // as Kotlin Int shifts do.
        return if (parity != 0) hashCode * 38 shr itemList.hashCode() else hashCode * 31 + itemList.hashCode()
    }

    override fun toString(): String {
        val ignored = 2 % 2
        // Decodes a prefix and a separator with decryptChars, each from a key, an offset and a
        // length computed from platform calls. It then joins them with the paint's text, the
        // list's text and a closing parenthesis.
        val firstKey = (ViewConfiguration.getTapTimeout() shr 16).toChar()
        val firstOffset = TextUtils.lastIndexOf("", '0', 0) + 1
        val firstLength = KeyEvent.getDeadChar(0, 0) + 25
        val prefixOut = arrayOfNulls<Any>(1)
        decryptChars(firstKey, firstOffset, firstLength, prefixOut)
        // decryptChars hands its text back through the one-element out array, so the cast reads
        // the string it stored at index 0; intern then returns the pooled instance.
        val prefix = (prefixOut[0] as String).intern()
        val paintText = backgroundPaint.toString()
        val secondKey = (MotionEvent.axisFromString("") + 1).toChar()
        val secondOffset = KeyEvent.getDeadChar(0, 0) + 25
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // Adds the sign of the thread CPU time to 13, giving a length of 12, 13 or 14; a time of 5
        // ms gives 1 + 13 = 14 characters.
        val secondLength = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 13
        val separatorOut = arrayOfNulls<Any>(1)
        decryptChars(secondKey, secondOffset, secondLength, separatorOut)
        // The list text comes from List.toString, so a list of a and b appears as [a, b] between
        // the separator and the closing parenthesis.
        val result = prefix + paintText + (separatorOut[0] as String).intern() + itemList + ")"
        val next = counterB + 9
        counterA = next % 128
        val parity = next % 2
        return result
    }

    companion object {
        /**
         * Source entries for decryptBytes; they are read only when that method produces more than
         * one byte.
         */
        private var byteTable: ByteArray? = null
        private var seed = 0
        private var decryptCounterA = 0
        private var decryptCounterB = 0
        /**
         * Shared by all instances. Each update takes a remainder by 128, and since the counters
         * start at 0 and 1 and only positive amounts are added, they stay within 0 to 127.
         */
        private var counterA = 0
        private var counterB = 0
        private var charTable = CharArray(0)
        /**
         * Passed unchanged as the third argument of the second mixing helper for every decoded
         * character.
         */
        private var keyValue = 0L

        /**
         * Runs once when the companion is first used. Starting decryptCounterB and counterB at 1
         * fixes the first branch choices traced in decryptChars and hashCode.
         */
        init {
            initTables()
            decryptCounterA = 0
            decryptCounterB = 1
            counterA = 0
            counterB = 1
            charTable = CharArray(0)
            keyValue = -1691997425514649374L
        }

        // Decodes a string from the character table through reflectively resolved helper methods.
        private fun decryptChars(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            val ignored = 2 % 2
            val holder = IndexHolder()
            // Holds one mixed value per output character; the first loop fills it and the second
            // loop turns each value into a char.
            val mixedValues = LongArray(length)
            holder.index = 0
            // Neither loop increments holder.index itself. The third cached helper, called with
            // the holder as both arguments at the end of each pass, is the only step between
            // checks, so the loop advances only if that call changes the index.
            while (holder.index < length) {
                val next = decryptCounterB + 49
                decryptCounterA = next % 128
                // The branch is chosen by the parity of decryptCounterB + 49. With the initial
                // decryptCounterB of 1 the sum is 50, so decryptCounterA becomes 50 and the even
                // branch, which reads charTable at offset + index, runs.
                if (next % 2 != 0) {
                    val position = holder.index
                    val ch = charTable[offset / holder.index]
                    val mixed = try {
                        val args = arrayOf<Any?>(ch.code)
                        // Each helper is resolved once through ReflectionHelper.resolveClass and
                        // getMethod, then stored in methodCache under a fixed integer id. Later
                        // passes and later calls skip the lookup, and both branches share the same
                        // three ids.
                        var method = ReflectionHelper.methodCache.get(1526814333)
                        if (method == null) {
                            val cls = ReflectionHelper.resolveClass(
                                TextUtils.getTrimmedLength("") + 51,
                                867 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 30725).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val names = arrayOfNulls<Any>(1)
                            // decryptBytes supplies the method name in names[0]; with a first
                            // argument of 0 it produces a one-character name without reading the
                            // byte table.
                            decryptBytes(first.toInt(), second.toShort(), (second - 1).toByte().toShort(), names)
                            method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            ReflectionHelper.methodCache.put(1526814333, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps an exception thrown by the target in
                        // InvocationTargetException, so rethrowing the cause surfaces the helper's
                        // own exception. Failures without a cause, such as a missing method, are
                        // rethrown unchanged.
                        throw e.cause ?: e
                    }
                    val index = holder.index.toLong()
                    val seedKey = keyValue
                    // The second helper receives, in order, the first helper's result, the
                    // character position, keyValue and the key's code. It returns the value kept
                    // for this position.
                    val result = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seedKey
                        args[1] = index
                        args[0] = mixed
                        var method = ReflectionHelper.methodCache.get(790308448)
                        if (method == null) {
                            val classLength = 47 - (ViewConfiguration.getTapTimeout() shr 16)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionHelper.resolveClass(
                                classLength,
                                645 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = (first + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decryptBytes(first.toInt(), second.toShort(), (-second).toByte().toShort(), names)
                            method = cls.getMethod(
                                names[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionHelper.methodCache.put(790308448, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The result is stored under the index read before any helper ran, so the slot
                    // matches the character that was read even if a helper changes holder.index.
                    mixedValues[position] = result
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        var method = ReflectionHelper.methodCache.get(-1779552714)
                        if (method == null) {
                            method = (ReflectionHelper.resolveClass(
                                android.os.Process.getGidForName("") + 56,
                                TextUtils.indexOf("", "", 0, 0) + 52,
                                (16897 - Drawable.resolveOpacity(0, 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionHelper.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val position = holder.index
                    // This branch reads the character at offset + index; for an offset of 10 and
                    // an index of 2 it reads charTable[12].
                    val ch = charTable[offset + holder.index]
                    val mixed = try {
                        val args = arrayOf<Any?>(ch.code)
                        var method = ReflectionHelper.methodCache.get(1526814333)
                        if (method == null) {
                            val cls = ReflectionHelper.resolveClass(
                                51 - TextUtils.getOffsetBefore("", 0),
                                867 - KeyEvent.normalizeMetaState(0),
                                (30725 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val names = arrayOfNulls<Any>(1)
                            decryptBytes(first.toInt(), second.toShort(), (second - 1).toByte().toShort(), names)
                            method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            ReflectionHelper.methodCache.put(1526814333, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val index = holder.index.toLong()
                    val seedKey = keyValue
                    val result = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seedKey
                        args[1] = index
                        args[0] = mixed
                        var method = ReflectionHelper.methodCache.get(790308448)
                        if (method == null) {
                            val cls = ReflectionHelper.resolveClass(
                                46 - ImageFormat.getBitsPerPixel(0),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 645,
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = (first + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decryptBytes(first.toInt(), second.toShort(), (-second).toByte().toShort(), names)
                            method = cls.getMethod(
                                names[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionHelper.methodCache.put(790308448, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mixedValues[position] = result
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        var method = ReflectionHelper.methodCache.get(-1779552714)
                        if (method == null) {
                            method = (ReflectionHelper.resolveClass(
                                54 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 52,
                                (View.combineMeasuredStates(0, 0) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionHelper.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Resets the index so the second pass walks mixedValues from the start, again
            // advancing only through the third helper.
            val chars = CharArray(length)
            holder.index = 0
            while (holder.index < length) {
                // toInt keeps the low 32 bits of each Long and toChar then keeps the low 16, so a
                // mixed value of 65601 (0x10041) becomes 0x0041.
                chars[holder.index] = mixedValues[holder.index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    var method = ReflectionHelper.methodCache.get(-1779552714)
                    if (method == null) {
                        val classLength = 55 - Color.alpha(0)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = (ReflectionHelper.resolveClass(
                            classLength,
                            53 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (16896 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionHelper.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Only this loop writes decryptCounterB, as (decryptCounterA + 117) % 128. After a
                // call that left decryptCounterA at 50 it becomes 39, and 39 + 49 = 88 keeps the
                // next call on the even branch.
                val next = decryptCounterA + 117
                decryptCounterB = next % 128
                val parity = next % 2
            }
            // The decoded text is returned through out[0] rather than as a return value; callers
            // cast it to String.
            out[0] = String(chars)
        }

        // Decodes a short string from the byte table.
        private fun decryptBytes(lengthSeed: Int, start: Short, index: Short, out: Array<Any?>) {
            // The first byte is 101 - 4 * start. Position starts at index + 4 and is advanced
            // before each write, so the first table read, if any, is at index + 5.
            var value = 101 - start * 4
            var position = index + 4
            val table = byteTable
            // The byte array has length 1 - 2 * lengthSeed, and the loop stops once written
            // reaches last, which is -2 * lengthSeed. A lengthSeed of 0 therefore yields exactly
            // one byte, and -1 yields three.
            val doubled = lengthSeed * 2
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var written = -1
            // Without a table, the first byte becomes last + position instead, which for a
            // lengthSeed of 0 is index + 4.
            if (table == null) {
                value = last + position
                written = -1
            }
            while (true) {
                written++
                position++
                bytes[written] = value.toByte()
                if (written == last) {
                    // The String(byte[], int hibyte) constructor with a high byte of 0 maps each
                    // byte to the char with that byte's unsigned value, so byte 0x80 becomes
                    // U+0080.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Each later byte is the previous value plus the next table entry, so the table
                // supplies differences between consecutive bytes; each sum is truncated to a byte
                // when stored.
                value += table!![position]
            }
        }

        /**
         * Runs first in the companion init, so byteTable is non-null by the time any instance
         * method can reach decryptBytes.
         */
        private fun initTables() {
            byteTable = ByteArray(0)
            seed = 149
        }
    }
}
