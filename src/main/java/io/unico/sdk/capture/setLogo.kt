/*
 * Turns a map into text by walking its entries and values recursively, with the fixed pieces of
 * text around keys, values and list items produced at run time by two decoding routines.
 * iAcessoBioSelfie is the entry point: it hands the map to mapToString, which calls formatMap.
 * formatMap and iterableToString call appendValue for each value, and appendValue calls back into
 * them for nested maps and iterables. decodeInto and decryptString produce the fixed text; both
 * look up helper methods by reflection through pageUp, cache them in
 * pageUp.getVerticalScrollbarTrackDrawable under fixed int keys, and get method names from
 * buildLiteral. All mutable state lives in the companion object, so every instance shares the
 * counters and tables.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements beforeTextChanged with one public entry point, iAcessoBioSelfie; every other member
 * is private and works on the shared companion state.
 */
class setLogo : beforeTextChanged {
    /**
     * Holds the tables and counters read by the decoding routines and the serializers; being
     * static, they are shared by all instances of setLogo.
     */
    companion object {
        /**
         * Read by buildLiteral as a sequence of byte steps and by decryptString for its size; it
         * holds null until the init block below runs initStatics.
         */
        private var byteTable: ByteArray? = null
        private var initValue = 0

        /**
         * Kotlin runs companion initializers and init blocks in textual order, so this block must
         * stay below the byteTable and initValue declarations, or their initializers would
         * overwrite what initStatics assigns.
         */
        init {
            initStatics()
        }

        /**
         * Updated by decodeInto and decryptString; every update stores a sum modulo 128, so with
         * non-negative starting values both counters stay within 0..127.
         */
        private var evenOddCounter = 0
        private var altCounter = 1
        /**
         * Updated by the serializing methods in the same way, each write being a sum modulo 128.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * The char, int and long here are each combined with xorKey in the last step of
         * decryptString and XORed into every output character.
         */
        private var xorChar = 0xF159.toChar()
        private var xorInt = -141954727
        private var xorLong = -1801644583963609244L
        /**
         * Source of decodeInto's round keys; the key array has the same length as this array, and
         * the block loop reads keys[0] through keys[17], so it needs at least 18 entries.
         */
        private var dataInts: IntArray? = intArrayOf()

        /**
         * Called only from the init block; it touches only byteTable and initValue.
         */
        private fun initStatics() {
            byteTable = byteArrayOf()
            initValue = 212
        }
    }

    // Serializes the given map into its string form.
    override fun iAcessoBioSelfie(value: Any?): Any? {
        val first = counterA + 69
        counterB = first % 128
        // The cast is unchecked: a non-null value that is not a Map fails here with
        // ClassCastException, while null goes on to mapToString and comes back as null.
        val result = mapToString(value as Map<String, Any?>?)
        val second = counterA + 11
        counterB = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Returns null for a null map without calling formatMap; otherwise returns the text built by
     * formatMap.
     */
    private fun mapToString(map: Map<String, Any?>?): String? {
        val first = counterB + 107
        var step = first % 128
        counterA = step
        var result: String? = null
        if (map != null) {
            step += 95
            counterB = step % 128
            result = formatMap(map)
        }
        return result
    }

    /**
     * Builds opening text, then for each entry the key, a key-value separator and the value, with
     * an entry separator between entries, then closing text; an empty map yields just the opening
     * and closing text.
     */
    private fun <V> formatMap(map: Map<String, V>): String {
        val s = decryptString(
            ExpandableListView.getPackedPositionGroup(0L) + 202662303,
            "",
            "",
            "",
            (TextUtils.getOffsetBefore("", 0) + 20629).toChar()
        ).intern()
        val builder = StringBuilder(s)
        // Entries come out in the map's own iteration order, which for a LinkedHashMap is
        // insertion order.
        map.entries.forEachIndexed { index, entry ->
            val step = counterA + 109
            counterB = step % 128
            val key = entry.key
            val uptimeMillis = SystemClock.uptimeMillis()
            val o = arrayOfNulls<Any>(1)
            // The two ints decode to four chars, and the length argument is the sign of
            // uptimeMillis plus one, so with a positive uptime it is 2 and only the first two
            // chars are kept.
            decodeInto(
                intArrayOf(1718512239, 79191922),
                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1,
                o
            )
            // The key is written through a string template, so its toString is used and a null key
            // appears as the text null.
            builder.append("$key${(o[0] as String).intern()}")
            appendValue(builder, entry.value)
            // The separator goes only between entries: for a three-entry map it is appended after
            // index 0 and index 1, never after the last one.
            if (index < map.size - 1) {
                builder.append(
                    decryptString(
                        -1071044382 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        "",
                        "",
                        "",
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 52449).toChar()
                    ).intern()
                )
            }
        }
        // Closing text is appended after the loop, so it also follows an empty map.
        return builder.append(
            decryptString(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 538324945,
                "",
                "",
                "",
                (View.MeasureSpec.makeMeasureSpec(0, 0) + 29400).toChar()
            ).intern()
        ).toString()
    }

    /**
     * Appends one value according to its runtime type; formatMap and iterableToString both route
     * every value through here, which makes nesting recursive.
     */
    private fun <V> appendValue(builder: StringBuilder, value: V) {
        val start = counterA
        val first = start + 7
        var step = first % 128
        counterB = step
        if (first % 2 == 0) {
            throw NullPointerException()
        }
        // A null value matches none of the is-checks and falls through to the else branch, as do
        // arrays, which are not Iterable.
        when (value) {
            is Char -> builder.append("$value")
            is String -> {
                val o = arrayOfNulls<Any>(1)
                // target is the text to be replaced inside string values; the output array has one
                // slot and decodeInto fills slot 0.
                decodeInto(intArrayOf(1243211356, 160727187), 1 - (ViewConfiguration.getJumpTapTimeout() shr 16), o)
                val target = (o[0] as String).intern()
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val replacement = decryptString(
                    1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                    "",
                    "",
                    "",
                    (TextUtils.getTrimmedLength("") + 21208).toChar()
                ).intern()
                // Every occurrence of target is replaced, and the match is case-sensitive because
                // ignoreCase is false.
                builder.append("${value.replace(target, replacement, false)}")
            }
            is Number -> {
                // StringBuilder.append(Any) writes the number's toString, so a Double 1.0 appears
                // as 1.0 and a Long 5 as 5.
                builder.append(value)
                val next = counterB + 53
                counterA = next % 128
            }
            is Boolean -> {
                val next = start + 65
                counterB = next % 128
                builder.append(value)
            }
            is Map<*, *> -> builder.append(formatMap(value as Map<String, Any?>))
            is Iterable<*> -> {
                step += 91
                counterA = step % 128
                if (step % 2 != 0) {
                    builder.append(iterableToString(value))
                    throw NullPointerException()
                }
                builder.append(iterableToString(value))
            }
            is Enum<*> -> builder.append("${value.name}")
            else -> builder.append(
                decryptString(
                    TextUtils.indexOf("", '0') + 1,
                    "",
                    "",
                    "",
                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 65346).toChar()
                ).intern()
            )
        }
    }

    /**
     * Builds opening text, each element through appendValue, a separator between elements and
     * closing text, in the iterable's own order.
     */
    private fun <T> iterableToString(iterable: Iterable<T>): String {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val s = decryptString(
            -1963479586 - (ViewConfiguration.getPressedStateDuration() shr 16),
            "",
            "",
            "",
            (59779 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
        ).intern()
        val builder = StringBuilder(s)
        val step = counterB + 59
        counterA = step % 128
        iterable.forEachIndexed { index, obj ->
            appendValue(builder, obj)
            // As in formatMap, the separator is skipped after the last element, so a one-element
            // iterable gets none and an empty one gets only opening and closing text.
            if (index < iterable.count() - 1) {
                val parity = counterA + 13
                counterB = parity % 128
                // Both branches call decryptString with the same base shift and mask, differing
                // only in the start argument passed to TextUtils.indexOf.
                val separator = if (parity % 2 == 0) {
                    decryptString(
                        -1071044382 - TextUtils.indexOf("", "", 1),
                        "",
                        "",
                        "",
                        (TextUtils.indexOf("", "") + 52449).toChar()
                    )
                } else {
                    decryptString(
                        -1071044382 - TextUtils.indexOf("", "", 0),
                        "",
                        "",
                        "",
                        (TextUtils.indexOf("", "") + 52449).toChar()
                    )
                }
                builder.append(separator.intern())
            }
        }
        val o = arrayOfNulls<Any>(1)
        // The closing text comes from decodeInto, whose length argument is derived from
        // TextUtils.lastIndexOf.
        decodeInto(intArrayOf(2119139936, -1655570005), -TextUtils.lastIndexOf("", '0', 0), o)
        return builder.append((o[0] as String).intern()).toString()
    }

    // Block decoder: each pair of ints is run through 16 rounds of reflective helpers looked up and cached in pageUp.
    private fun decodeInto(data: IntArray, length: Int, out: Array<Any?>) {
        // state carries the two working halves, getDrawableState and setX, and the input position
        // setY across the whole decode.
        val state = onProvideAssistData()
        val block = CharArray(4)
        // Each input int yields two chars, so two ints give four output chars.
        val result = CharArray(data.size * 2)
        // First pass: each entry of dataInts is mapped through a reflective int-to-int helper, and
        // only the size of the result is used, to size keys.
        var transformed = dataInts
        if (transformed != null) {
            val size = transformed.size
            val copy = IntArray(size)
            for (index in 0 until size) {
                val value = transformed[index]
                copy[index] = try {
                    // The helper Method is looked up once and cached under a fixed int key; later
                    // calls skip the class and name lookup.
                    var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(317792223)
                    if (method == null) {
                        val cls = pageUp.setX(
                            TextUtils.lastIndexOf("", '0') + 53,
                            View.resolveSize(0, 0) + 2123,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildLiteral(0, 3, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        pageUp.getVerticalScrollbarTrackDrawable.put(317792223, method)
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's own exception in InvocationTargetException;
                    // rethrowing the cause lets the caller see the original exception.
                    throw e.cause ?: e
                }
            }
            transformed = copy
        }
        // keys is sized from the first pass, whose length equals dataInts, so the arraycopy below
        // always fits.
        val keys = IntArray(transformed!!.size)
        // Second pass over dataInts with the same helper; its output becomes the round keys.
        var source = dataInts
        if (source != null) {
            val size = source.size
            val copy = IntArray(size)
            var index = 0
            while (index < size) {
                val parity = evenOddCounter + 77
                altCounter = parity % 128
                if (parity % 2 == 0) {
                    val value = source[index]
                    copy[index] = try {
                        var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(317792223)
                        if (method == null) {
                            val first = 100 - AndroidCharacter.getMirror('0').code
                            val length2 = PointF.length(0.0f, 0.0f)
                            val cls = pageUp.setX(
                                first,
                                2123 - (if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1),
                                (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildLiteral(0, 3, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            pageUp.getVerticalScrollbarTrackDrawable.put(317792223, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index = index ushr 1
                } else {
                    val value = source[index]
                    copy[index] = try {
                        var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(317792223)
                        if (method == null) {
                            val first = TextUtils.lastIndexOf("", '0') + 53
                            val length2 = PointF.length(0.0f, 0.0f)
                            val cls = pageUp.setX(
                                first,
                                2123 - (if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1),
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildLiteral(0, 3, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            pageUp.getVerticalScrollbarTrackDrawable.put(317792223, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
            }
            source = copy
        }
        // After this copy keys holds the transformed entries in dataInts order.
        System.arraycopy(source, 0, keys, 0, keys.size)
        state.setY = 0
        // Works two ints at a time and reads data[setY + 1], so data must have an even length;
        // setY is changed only by the calls that receive state.
        while (state.setY < data.size) {
            val step = altCounter + 103
            evenOddCounter = step % 128
            // Each int is split into a high and a low 16-bit char, and the next two lines rebuild
            // it: for 0x00410042 the chars are 0x0041 and 0x0042, and (0x41 shl 16) + 0x42 gives
            // 0x00410042 again.
            block[0] = (data[state.setY] shr 16).toChar()
            block[1] = data[state.setY].toChar()
            block[2] = (data[state.setY + 1] shr 16).toChar()
            block[3] = data[state.setY + 1].toChar()
            state.getDrawableState = (block[0].code shl 16) + block[1].code
            state.setX = (block[2].code shl 16) + block[3].code
            onProvideAssistData.iAcessoBioSelfie(keys)
            var round = 0
            // Each round XORs the left half with keys[round], passes it through
            // onProvideAssistData.getDrawableState and a reflective helper, then moves the right
            // half to the left and puts the helper's result on the right.
            while (round < 16) {
                val parity = evenOddCounter + 99
                altCounter = parity % 128
                if (parity % 2 == 0) {
                    state.getDrawableState = state.getDrawableState xor keys[round]
                    val mixed = onProvideAssistData.getDrawableState(state.getDrawableState)
                    val next = try {
                        var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(2090314269)
                        if (method == null) {
                            val cls = pageUp.setX(
                                46 - Drawable.resolveOpacity(0, 0),
                                KeyEvent.getModifierMetaStateMask().toByte() + 1940,
                                (61819 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildLiteral(0, 0, 0, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            pageUp.getVerticalScrollbarTrackDrawable.put(2090314269, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        // Unwraps the reflective call's exception, as in the key passes above.
                        throw e.cause ?: e
                    }
                    state.getDrawableState = state.setX
                    state.setX = next
                    round += 5
                    continue
                }
                state.getDrawableState = state.getDrawableState xor keys[round]
                val mixed = onProvideAssistData.getDrawableState(state.getDrawableState)
                val next = try {
                    var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(2090314269)
                    if (method == null) {
                        val cls = pageUp.setX(
                            46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            1939 - Gravity.getAbsoluteGravity(0, 0),
                            (61820 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildLiteral(0, 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        pageUp.getVerticalScrollbarTrackDrawable.put(2090314269, method)
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.getDrawableState = state.setX
                state.setX = next
                round++
            }
            // After the rounds the halves are swapped back, then setX is XORed with keys[16] and
            // getDrawableState with keys[17].
            val getDrawableState: Int
            getDrawableState = state.getDrawableState
            state.getDrawableState = state.setX
            state.setX = getDrawableState
            state.setX = state.setX xor keys[16]
            state.getDrawableState = state.getDrawableState xor keys[17]
            // ushr is used, not shr, so the high char takes exactly the top 16 bits with no sign
            // spill; toChar then keeps the low 16 bits.
            block[0] = (state.getDrawableState ushr 16).toChar()
            block[1] = state.getDrawableState.toChar()
            block[2] = (state.setX ushr 16).toChar()
            block[3] = state.setX.toChar()
            onProvideAssistData.iAcessoBioSelfie(keys)
            // Output positions are setY * 2 through setY * 2 + 3, so the input pair at setY fills
            // four chars in result.
            result[state.setY * 2] = block[0]
            result[state.setY * 2 + 1] = block[1]
            result[state.setY * 2 + 2] = block[2]
            result[state.setY * 2 + 3] = block[3]
            // Called once per pair with state in both argument slots; the return value is not
            // used.
            try {
                var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(-354853043)
                if (method == null) {
                    val first = TextUtils.lastIndexOf("", '0', 0) + 62
                    val second = (ViewConfiguration.getTouchSlop() shr 8) + 3289
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    method = (pageUp.setX(
                        first,
                        second,
                        (43520 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    pageUp.getVerticalScrollbarTrackDrawable.put(-354853043, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length must not exceed data.size * 2, otherwise the String constructor throws an index
        // exception; a smaller length drops trailing chars.
        out[0] = String(result, 0, length)
    }

    // Stream decoder: mixes the seed and key characters through reflective helpers cached in pageUp.
    private fun decryptString(shift: Int, key: String?, encoded: String?, seed: String?, mask: Char): String {
        // A null seed or encoded string is kept as null here, and the !! further down then throws
        // NullPointerException.
        val seedChars = seed?.toCharArray()
        val encodedChars = encoded?.toCharArray()
        val keyChars: CharArray?
        if (key != null) {
            val parity = evenOddCounter + 85
            altCounter = parity % 128
            if (parity % 2 == 0) {
                key.toCharArray()
                throw NullPointerException()
            }
            keyChars = key.toCharArray()
            val step = evenOddCounter + 45
            altCounter = step % 128
        } else {
            keyChars = null
        }
        // state holds the loop position setX and the value dispatchDisplayHint, which is read
        // after the helper calls.
        val state = removeViewsInLayout()
        val seedLength = seedChars!!.size
        val mixed = CharArray(seedLength)
        val keyLength = keyChars!!.size
        val keyCopy = CharArray(keyLength)
        System.arraycopy(seedChars, 0, mixed, 0, seedLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        // mask is folded into the first seed char and shift into the third key char, so the seed
        // needs at least one char and the key at least three.
        mixed[0] = (mixed[0].code xor mask.code).toChar()
        keyCopy[2] = (keyCopy[2].code + shift).toChar()
        val encodedLength = encodedChars!!.size
        val decoded = CharArray(encodedLength)
        // Combined with xorLong, xorInt and xorChar to form the constant part of the XOR applied
        // to every output char.
        val xorKey = 0xb3507951f789f159uL.toLong()
        state.setX = 0
        // The loop runs once per encoded char, so the output always has exactly the encoded
        // length.
        while (state.setX < encodedLength) {
            // The key position for this step comes from a reflective helper that reads state.
            val keyIndex = try {
                var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(1701627852)
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val cls = pageUp.setX(
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 27,
                        2012 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (33769 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildLiteral(0, 6, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java)
                    pageUp.getVerticalScrollbarTrackDrawable.put(1701627852, method)
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The seed position for this step comes from a second helper that reads state.
            val seedIndex = try {
                var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(1686150497)
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val cls = pageUp.setX(
                        (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 54,
                        1092 - TextUtils.getCapsMode("", 0, 0),
                        View.resolveSize(0, 0).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildLiteral(0, 2, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java)
                    pageUp.getVerticalScrollbarTrackDrawable.put(1686150497, method)
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Cycles through the first four seed chars by position, so when the encoded text has
            // four or more chars the seed must have at least four.
            val scaled = mixed[state.setX % 4].code * 32718
            val keyChar = keyCopy[keyIndex]
            // Passes state, the scaled seed char and the key char to a helper; its return value is
            // not used.
            try {
                var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(1798546916)
                if (method == null) {
                    val cls = pageUp.setX(
                        28 - Color.blue(0),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 2522,
                        (5643 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildLiteral(0, 5, 0, name)
                    method = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    pageUp.getVerticalScrollbarTrackDrawable.put(1798546916, method)
                }
                (method as Method).invoke(null, state, scaled, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val scaledSeed = mixed[seedIndex].code * 32718
            val keyChar2 = keyCopy[keyIndex]
            // A helper combines the scaled seed char with the key char to give the new key char.
            val replacement = try {
                var method: Any? = pageUp.getVerticalScrollbarTrackDrawable.get(44862285)
                if (method == null) {
                    val cls = pageUp.setX(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 27,
                        KeyEvent.keyCodeFromString("") + 2440,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                    ) as Class<*>
                    // The byte size of byteTable, converted through toByte, becomes both the
                    // offset and, minus four, the count passed to buildLiteral.
                    val tableSize = byteTable!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildLiteral(0, tableSize.toInt(), (tableSize - 4).toByte().toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    pageUp.getVerticalScrollbarTrackDrawable.put(44862285, method)
                }
                (method as Method).invoke(null, scaledSeed, keyChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both arrays are rewritten at seedIndex on every step, so each output char depends on
            // all the steps before it.
            keyCopy[seedIndex] = replacement
            mixed[seedIndex] = state.dispatchDisplayHint
            val position = state.setX
            val encodedChar = encodedChars[state.setX]
            // The output char is the updated seed char XOR the encoded char XOR the constant
            // terms, with the sum truncated to 16 bits by toChar.
            decoded[position] = ((mixed[seedIndex].code xor encodedChar.code).toLong() xor
                    (xorLong xor xorKey) xor
                    (xorInt.toLong() xor xorKey).toInt().toLong() xor
                    (xorChar.code.toLong() xor xorKey).toInt().toChar().code.toLong()).toInt().toChar()
            state.setX++
        }
        val text = String(decoded)
        val finalStep = altCounter + 1
        evenOddCounter = finalStep % 128
        if (finalStep % 2 != 0) {
            throw NullPointerException()
        }
        // The decoded text has the same length as the encoded input.
        return text
    }

    // Builds a short literal from byteTable; used for reflective method names.
    private fun buildLiteral(base: Byte, offset: Int, count: Short, out: Array<Any?>) {
        // The first byte is 118 minus offset, and each later byte subtracts the next byteTable
        // entry from the one before it.
        var value = 118 - offset
        var tableIndex = 3 - base * 3
        val table = byteTable
        // count must be zero or negative: the array holds 1 - 2 * count bytes, so count 0 gives
        // one byte, count -2 gives five, and a positive count gives a negative size and throws
        // NegativeArraySizeException.
        val doubled = count * 2
        val bytes = ByteArray(1 - doubled)
        val lastIndex = 0 - doubled
        var position: Int
        // With byteTable null only the one-byte case can finish, because any further step reads
        // the table through !!; the starting value also changes to tableIndex plus twice count.
        if (table == null) {
            position = 0
            value = tableIndex + -lastIndex
        } else {
            position = 0
        }
        // Writes a byte, then stops once position reaches lastIndex, so exactly 1 - 2 * count
        // bytes are written before the string is built.
        while (true) {
            bytes[position] = value.toByte()
            tableIndex++
            if (position == lastIndex) {
                // each byte becomes one char with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // tableIndex was advanced before this read, so the first step uses byteTable[4 - base
            // * 3].
            val step = table!![tableIndex]
            position++
            value += -step
        }
    }
}
