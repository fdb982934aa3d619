/*
 * Turns a capture record, made of an optional provider and three optional lists of CaptureEntry,
 * into a string-keyed map, and also gives it value equality, a hash and a text form. Map keys and
 * text labels are not stored as literals; decodeString builds each one at runtime from an offset,
 * a shift and a reverse flag. It then passes every character through methods that are looked up by
 * reflection and cached in MethodCache. Shared counters in the companion object change on nearly
 * every call and pick branches, some of which throw, so a call's outcome depends on the calls made
 * before it. The companion init fills table before decodeBytes can read it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds one provider and three entry lists, any of which may be null; equals, hashCode and
 * toString all use exactly these four fields.
 */
class CapturePayload(
    private val provider: PayloadProvider?,
    private val firstList: List<CaptureEntry>?,
    private val secondList: List<CaptureEntry>?,
    private val thirdList: List<CaptureEntry>?
) {
    companion object {
        /**
         * Byte source that decodeBytes walks to build reflected method names. initTables sets it,
         * and when size is 1 decodeBytes returns before it reads any byte of it.
         */
        private var table: ByteArray? = null

        private var seed: Int = 0

        /**
         * Runs when the companion first loads, so table and seed are set before any decode call.
         */
        init {
            initTables()
        }

        // Counters that steer the obfuscated control flow.
        private var cursor: Int = 0
        /**
         * As companion fields, these are shared by every instance, so the branch one call takes
         * depends on the calls that came before it.
         */
        private var step: Int = 1

        /**
         * obbIndex and maxEmsIndex are parity counters that toMap, toMaps, equals, hashCode and
         * toString read and overwrite in turn.
         */
        private var obbIndex: Int = 0
        private var maxEmsIndex: Int = 1
        /**
         * Passed as the second argument to the reflected per-character transform for every
         * character decodeString produces.
         */
        private var bioKey: Int = -1870008634

        // Decodes an obfuscated string and stores it in out[0].
        private fun decodeString(shift: Int, reverse: Boolean, source: String?, offset: Int, length: Int, out: Array<Any?>) {
            // Worked example: with step at 1 the counter is 114, which is even, so decoding goes
            // on; with step at 2 it is 115, which is odd, and the method throws
            // NullPointerException before it decodes anything.
            val counter = step + 113
            var next = counter % 128
            cursor = next
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (source != null) {
                next += 47
                step = next % 128
                chars = source.toCharArray()
                step = (cursor + 63) % 128
            } else {
                chars = null
            }
            // Carries the index, the current character and the shift between this loop and the
            // reflected calls, which receive the same object.
            val state = CipherState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = chars!![state.index]
                // Each output character starts as offset plus the source character's code and is
                // then replaced by the reflected transform's result.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val value = result[position]
                val key = bioKey
                try {
                    // Each reflected method is looked up once and kept in MethodCache.methods
                    // under a fixed int key; later calls use the cached Method and skip loadClass
                    // and getMethod.
                    var method = MethodCache.methods[-636811389]
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 27,
                            2578 - View.MeasureSpec.getSize(0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero, one, (-one).toShort(), name)
                        // The name comes from decodeBytes, and the parameter types must match that
                        // method or getMethod throws NoSuchMethodException.
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        MethodCache.methods[-636811389] = method
                    }
                    result[position] = (method as Method).invoke(null, value.code, key) as Char
                } catch (fault: Throwable) {
                    // Rethrowing the cause unwraps the InvocationTargetException that
                    // Method.invoke adds, so callers see the exception the target method threw.
                    throw fault.cause ?: fault
                }
                try {
                    var method = MethodCache.methods[698798718]
                    if (method == null) {
                        val first = 44 - ExpandableListView.getPackedPositionType(0L)
                        val second = 1271 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = MethodCache.loadClass(
                            first,
                            second,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero, (zero - 1).toShort(), name)
                        // This method is given state as both arguments. Nothing else in the loop
                        // body writes state.index, so the loop moves forward only through this
                        // call.
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods[698798718] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (fault: Throwable) {
                    throw fault.cause ?: fault
                }
            }
            // Rotates the result left by shift. For example, with length 5 and shift 2, "abcde"
            // becomes "cdeab": copy[2..4] moves to the front and copy[0..1] moves to the end.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                step = (cursor + 93) % 128
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val turn = step + 21
                    cursor = turn % 128
                    if (turn % 2 != 0) {
                        reversed[state.index] = result[state.index * length]
                        try {
                            var method = MethodCache.methods[698798718]
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    44 - (Process.myTid() shr 22),
                                    -16775945 - Color.rgb(0, 0, 0),
                                    ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(zero, zero, (zero - 1).toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods[698798718] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (fault: Throwable) {
                            throw fault.cause ?: fault
                        }
                    } else {
                        // Fills reversed from the far end of result, so "abc" becomes "cba".
                        reversed[state.index] = result[length - state.index - 1]
                        try {
                            var method = MethodCache.methods[698798718]
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    (Process.myPid() shr 22) + 44,
                                    Gravity.getAbsoluteGravity(0, 0) + 1271,
                                    Color.red(0).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(zero, zero, (zero - 1).toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods[698798718] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (fault: Throwable) {
                            throw fault.cause ?: fault
                        }
                    }
                }
                result = reversed
            }
            // Callers read the decoded text from out[0] and intern it.
            out[0] = String(result)
        }

        /**
         * Converts each entry through its toMap into a new list. A null list gives an empty list.
         * Each element step also updates the shared counters.
         */
        private fun toMaps(list: List<CaptureEntry>?): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                val counter = obbIndex + 41
                maxEmsIndex = counter % 128
                val iterator: Iterator<CaptureEntry>
                if (counter % 2 == 0) {
                    iterator = list.iterator()
                    throw ArithmeticException("/ by zero")
                } else {
                    iterator = list.iterator()
                }
                while (iterator.hasNext()) {
                    val turn = maxEmsIndex + 115
                    obbIndex = turn % 128
                    val entry = iterator.next()
                    result.add(entry.toMap())
                }
            }
            // Returns a copy, so later changes to the working ArrayList cannot reach the caller.
            return result.toList()
        }

        // Decodes a reflected method name from the table and stores it in out[0].
        private fun decodeBytes(
            first: Byte,
            second: Byte,
            start: Short,
            out: Array<Any?>
        ) {
            // The first byte is 108 - second, and each later byte subtracts the next table byte
            // from the running value. Size is 1 - 2 * first, so when first is 0 the loop stores
            // one byte and returns before it touches data.
            var value = 108 - second
            val data = table
            val size = 1 - first * 2
            var position = start + 4
            val bytes = ByteArray(size)
            var count = 0
            if (data == null) {
                value = position + -size
            }
            while (true) {
                position++
                bytes[count] = value.toByte()
                if (++count == size) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value += -data!![position]
            }
        }

        @JvmStatic
        internal fun initTables() {
            // Resets the decoding inputs; the companion init calls it once on class load.
            table = byteArrayOf()
            seed = 254
        }
    }

    /**
     * Builds the map with the provider's header value under a decoded key, followed by the three
     * lists under decoded keys. The suppression covers the cast of the nullable pairs array just
     * before mapOf.
     */
    @Suppress("UNCHECKED_CAST")
    fun toMap(): Map<String, Any?> {
        val counter = maxEmsIndex + 11
        obbIndex = counter % 128
        val pairs: Array<Pair<String, Any?>?>
        val key: String
        val headerMap: Map<String, Any?>?
        if (counter % 2 != 0) {
            pairs = arrayOfNulls(3)
            val time = SystemClock.currentThreadTimeMillis()
            // Takes the sign of the thread CPU time. Any non-negative time gives 1, so shift
            // becomes 2.
            val shift = 3 - (if (time < -1L) -1 else if (time == -1L) 0 else 1)
            val offset = 18587 shl (ViewConfiguration.getScrollBarSize() % 96)
            val length = 51 % TextUtils.getOffsetAfter("", 1)
            val out = arrayOfNulls<Any>(1)
            decodeString(shift, false, "", offset, length, out)
            key = (out[0] as String).intern()
            // A null provider leaves the header value null instead of failing.
            headerMap = provider?.bioKey()
        } else {
            pairs = arrayOfNulls(4)
            val time = SystemClock.currentThreadTimeMillis()
            val shift = (if (time < -1L) -1 else if (time == -1L) 0 else 1) + 3
            val offset = (ViewConfiguration.getScrollBarSize() shr 8) + 297
            val length = 13 - TextUtils.getOffsetAfter("", 0)
            val out = arrayOfNulls<Any>(1)
            decodeString(shift, true, "", offset, length, out)
            key = (out[0] as String).intern()
            headerMap = provider?.bioKey()
        }
        pairs[0] = key to headerMap

        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            5 - TextUtils.indexOf("", ""),
            false,
            "",
            299 - (KeyEvent.getMaxKeyCode() shr 16),
            5 - Color.red(0),
            firstOut
        )
        // Each list is stored as a list of maps, so callers get plain nested maps instead of
        // CaptureEntry objects.
        pairs[1] = (firstOut[0] as String).intern() to toMaps(firstList)

        val time = SystemClock.currentThreadTimeMillis()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(
            if (time < -1L) -1 else if (time == -1L) 0 else 1,
            false,
            "",
            302 - View.combineMeasuredStates(0, 0),
            4 - Color.green(0),
            secondOut
        )
        pairs[2] = (secondOut[0] as String).intern() to toMaps(secondList)

        val minVolume = AudioTrack.getMinVolume()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getPressedStateDuration() shr 16) + 3,
            true,
            "",
            (ViewConfiguration.getTouchSlop() shr 8) + 304,
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 3,
            thirdOut
        )
        pairs[3] = (thirdOut[0] as String).intern() to toMaps(thirdList)

        // mapOf keeps the order of pairs, and if two decoded keys were equal, the later pair would
        // overwrite the earlier one.
        val result = mapOf(*(pairs as Array<Pair<String, Any?>>))
        // The counter update after the map is built can still throw ArithmeticException when
        // obbIndex + 71 is even, in which case result is discarded.
        val turn = obbIndex + 71
        maxEmsIndex = turn % 128
        if (turn % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * After an identity check, the four fields are compared with ==, so lists count as equal when
     * they hold equal elements in the same order, and two null fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        var maxEms = maxEmsIndex
        // When maxEmsIndex + 69 is odd, the method throws before it compares anything.
        val counter = maxEms + 69
        obbIndex = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        if (other !is CapturePayload) {
            maxEms += 77
            obbIndex = maxEms % 128
            return maxEms % 2 != 0
        }
        if (provider != other.provider) {
            return false
        }
        if (firstList != other.firstList) {
            return false
        }
        if (secondList == other.secondList) {
            if (thirdList != other.thirdList) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Combines the field hashes in the usual 31-multiplier form. Example: provider 2, first list
     * 3, second null (0) and third 5 give 62, then (62 + 3) * 31 = 2015, then (2015 + 0) * 31 =
     * 62465, then 62465 + 5 = 62470.
     */
    override fun hashCode(): Int {
        var firstHash = 1
        var thirdHash = 0
        val providerHash: Int
        if (provider == null) {
            val counter = obbIndex + 111
            maxEmsIndex = counter % 128
            providerHash = if (counter % 2 == 0) 1 else 0
        } else {
            providerHash = provider.hashCode()
        }
        val base = providerHash * 31
        if (firstList == null) {
            val counter = obbIndex + 67
            maxEmsIndex = counter % 128
            if (counter % 2 != 0) {
                firstHash = 0
            }
        } else {
            firstHash = firstList.hashCode()
        }
        // Each step multiplies the sum so far by 31 before adding the next field, so a field's
        // position in the order changes the result.
        val withFirst = (base + firstHash) * 31
        val withSecond = (withFirst + (secondList?.hashCode() ?: 0)) * 31
        if (thirdList == null) {
            val maxEms = maxEmsIndex
            obbIndex = (maxEms + 55) % 128
            obbIndex = (maxEms + 43) % 128
        } else {
            thirdHash = thirdList.hashCode()
        }
        return withSecond + thirdHash
    }

    /**
     * Concatenates decoded labels with each field's text. A null provider or null list prints as
     * "null" because Kotlin's toString on a nullable receiver and string concatenation both render
     * null that way.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 25,
            true,
            "",
            View.resolveSize(0, 0) + 291,
            View.MeasureSpec.getMode(0) + 29,
            prefixOut
        )
        val prefix = (prefixOut[0] as String).intern()
        // Uses the nullable-receiver toString, so a null provider gives "null" and does not throw.
        val providerText = provider.toString()

        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            Gravity.getAbsoluteGravity(0, 0) + 7,
            true,
            "",
            (ViewConfiguration.getTapTimeout() shr 16) + 276,
            MotionEvent.axisFromString("") + 9,
            firstOut
        )
        val firstLabel = (firstOut[0] as String).intern()
        val firstText = firstList.toString()

        val elapsed = SystemClock.elapsedRealtime()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(
            5 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            false,
            "",
            273 - ImageFormat.getBitsPerPixel(0),
            8 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
            secondOut
        )
        val secondLabel = (secondOut[0] as String).intern()
        val secondText = secondList.toString()

        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getWindowTouchSlop() shr 8) + 4,
            false,
            "",
            271 - (ViewConfiguration.getPressedStateDuration() shr 16),
            (ViewConfiguration.getLongPressTimeout() shr 16) + 6,
            thirdOut
        )
        // The trailing empty string changes nothing; thirdList is turned into text by the string
        // concatenation.
        val text = prefix + providerText + firstLabel + firstText + secondLabel + secondText +
            (thirdOut[0] as String).intern() + thirdList + ""
        // As in toMap, an even obbIndex + 1 makes the method throw ArithmeticException after the
        // text is built.
        val counter = obbIndex + 1
        maxEmsIndex = counter % 128
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return text
    }
}
