/*
 * Produces text values by decoding encoded character data at runtime, with all state held in the
 * companion object. The initializer fills the two legacy fields, and decodeName returns one of
 * several decoded strings. Both go through decodeStringInto, which offsets each character, passes
 * it with charKey through a reflectively loaded method, and then may rotate and reverse the
 * result. Reflected methods are looked up once and kept in ReflectiveLoader.methodCache under
 * fixed integer keys, with their names built by decodeBytes. The tick and tock counters are
 * unsynchronized companion fields kept below 128, and their parity picks branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureTexts {

    companion object {

        /**
         * Byte table read by decodeBytes. initTables sets it before any decoding, and nothing here
         * resets it to null.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Key passed with every character to the first reflected method. It stays zero until
         * initCharKey runs.
         */
        private var charKey = 0
        private var decodeTick = 0
        private var decodeTock = 1
        /**
         * Counter pair for the initializer and decodeName. Only the initializer writes callTock,
         * setting it to 7, so each decodeName call computes the same tick values.
         */
        private var callTick = 0
        private var callTock = 1

        @Deprecated("")
        @JvmField
        var legacyTextFirst: String? = null

        @Deprecated("")
        @JvmField
        var legacyTextSecond: String? = null

        init {
            // Tables and the key must be set before the first decodeStringInto call, because its
            // loop reads charKey and its method-name builder reads nameBytes.
            initTables()
            initCharKey()

            val elapsedNanos = SystemClock.elapsedRealtimeNanos()
            val firstOut = arrayOfNulls<Any>(1)
            // These arguments come from platform calls with fixed results. A positive
            // elapsedRealtimeNanos gives shift 1, a touch slop below 256 gives offset 246, and
            // Color.rgb(0, 0, 0) is -16777216, so the length is 4.
            decodeStringInto(
                if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1,
                false,
                "",
                246 - (ViewConfiguration.getTouchSlop() shr 8),
                -16777212 - Color.rgb(0, 0, 0),
                firstOut
            )
            legacyTextFirst = (firstOut[0] as String).intern()

            val secondOut = arrayOfNulls<Any>(1)
            // resolveSizeAndState, combineMeasuredStates and resolveOpacity all return 0 for zero
            // arguments. That gives length 6, offset 251 and shift 6, and a shift equal to the
            // length leaves the order unchanged before reversal.
            decodeStringInto(
                View.resolveSizeAndState(0, 0, 0) + 6,
                true,
                "",
                Drawable.resolveOpacity(0, 0) + 251,
                View.combineMeasuredStates(0, 0) + 6,
                secondOut
            )
            legacyTextSecond = (secondOut[0] as String).intern()

            // Starting from callTick 0, the sum is 7, which is odd, so initialization completes
            // and callTock becomes 7.
            val tick = callTick + 7
            callTock = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun decodeName(arg: Boolean): String {
            // With callTock at 7, tick is 108, which is even, so the second branch runs. A
            // positive elapsedRealtime gives shift 6, a fade duration below 65536 gives offset
            // 251, and the length is 6.
            val tick = callTock + 101
            callTick = tick % 128
            var text: String
            if (tick % 2 != 0) {
                val elapsed = SystemClock.elapsedRealtime()
                val out = arrayOfNulls<Any>(1)
                decodeStringInto(
                    (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) * 3,
                    true,
                    "",
                    30553 / (ViewConfiguration.getScrollBarFadeDuration() / 63),
                    Color.rgb(1, 0, 1) * 16777222,
                    out
                )
                text = (out[0] as String).intern()
            } else {
                val elapsed = SystemClock.elapsedRealtime()
                val out = arrayOfNulls<Any>(1)
                decodeStringInto(
                    (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 5,
                    true,
                    "",
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 251,
                    Color.rgb(0, 0, 0) + 16777222,
                    out
                )
                text = (out[0] as String).intern()
            }
            // When arg is true, the branch text is replaced. The packed position for group 0 is
            // positive, so shift is 0 and no rotation happens; the offset is 246, and the length
            // is 4 for a window touch slop below 256.
            if (arg) {
                val packed = ExpandableListView.getPackedPositionForGroup(0)
                val out = arrayOfNulls<Any>(1)
                decodeStringInto(
                    1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                    false,
                    "",
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 246,
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 4,
                    out
                )
                text = (out[0] as String).intern()
            }
            // callTock is unchanged, so this sum is 86, which is even, and the decoded text is
            // returned.
            val exitTick = callTock + 79
            callTick = exitTick % 128
            if (exitTick % 2 != 0) {
                throw NullPointerException()
            }
            return text
        }

        private fun decodeStringInto(
            shift: Int,
            reversed: Boolean,
            encoded: String?,
            offset: Int,
            length: Int,
            out: Array<Any?>
        ) {
            // A null encoded string leaves chars null, so the loop below needs non-null input
            // whenever length is above zero.
            val chars: CharArray? = if (encoded != null) {
                val tick = decodeTick + 31
                decodeTock = tick % 128
                encoded.toCharArray()
            } else {
                null
            }
            // DecodeState carries the loop index and the current character between this method and
            // the reflected step method, which receives it as both arguments.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val tick = decodeTock + 103
                decodeTick = tick % 128
                state.current = chars!![state.index]
                // Each output character starts as the input code plus offset, cut to 16 bits by
                // toChar. It is then replaced by the reflected method's result for that code and
                // charKey.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val current = result[position]
                val key = charKey
                result[position] = try {
                    // Looked up once and cached under a fixed key. Its name comes from decodeBytes
                    // with count 0, which yields a one-character name.
                    var method = ReflectiveLoader.methodCache[-636811389]
                    if (method == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val cls = ReflectiveLoader.loadClass(
                            27 - Color.red(0),
                            2578 - KeyEvent.normalizeMetaState(0),
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toInt(), zero.toInt(), (zero + 1).toByte(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectiveLoader.methodCache[-636811389] = method
                    }
                    (method as Method).invoke(null, current.code, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // gives callers the original exception.
                    throw e.cause ?: e
                }
                // The loop step is delegated to a dynamically loaded method
                try {
                    var method = ReflectiveLoader.methodCache[698798718]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectiveLoader.loadClass(
                            (Process.myPid() shr 22) + 44,
                            1319 - AndroidCharacter.getMirror('0').code,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache[698798718] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates the decoded characters left by the given shift
            if (shift > 0) {
                val tick = decodeTock + 55
                decodeTick = tick % 128
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }

            // Builds a copy with the characters in reverse order, advancing state.index through
            // the same reflected step method as the main loop.
            if (reversed) {
                val tick = decodeTock + 121
                decodeTick = tick % 128
                val reversedChars: CharArray
                if (tick % 2 != 0) {
                    reversedChars = CharArray(length)
                    state.index = 1
                } else {
                    reversedChars = CharArray(length)
                    state.index = 0
                }
                while (state.index < length) {
                    reversedChars[state.index] = result[length - state.index - 1]
                    try {
                        var method = ReflectiveLoader.methodCache[698798718]
                        if (method == null) {
                            val cls = ReflectiveLoader.loadClass(
                                44 - (KeyEvent.getMaxKeyCode() shr 16),
                                TextUtils.getOffsetBefore("", 0) + 1271,
                                Drawable.resolveOpacity(0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectiveLoader.methodCache[698798718] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val exitTick = decodeTick + 35
                decodeTock = exitTick % 128
                result = reversedChars
            }
            out[0] = String(result)
        }

        private fun initCharKey() {
            charKey = -1870008684
        }

        /**
         * Builds a byte string from a running value: it writes the value, then subtracts each
         * following table entry. With count 0, the result has one byte and the method returns
         * before reading the table. The String constructor with hibyte 0 maps each byte to a char
         * in 0..255.
         */
        private fun decodeBytes(count: Int, start: Int, base: Byte, out: Array<Any?>) {
            val table = nameBytes
            var value = 108 - base
            var index = 3 - start * 2
            val size = count * 3
            val result = ByteArray(1 - size)
            val last = 0 - size
            var position = 0
            if (table == null) {
                value = -index + last
            }
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = java.lang.String(result, 0)
                    return
                }
                position++
                value = -table!![index] + value
            }
        }

        private fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 43
        }
    }
}
