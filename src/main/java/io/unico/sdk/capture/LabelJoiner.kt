/*
 * Produces a few short strings, each rebuilt by decodeString from a character table, a source
 * string and an integer bias rather than written as a literal. The init block sets the data,
 * counters and flags first, then decodes the three public labels. joinWithLabels decodes three
 * separator pieces on every call and interleaves them with its arguments. decodeString finds
 * helper methods by reflection, names each through unpackBytes and caches it in
 * ReflectionCache.methodCache under an integer key. All state is in private fields, including
 * counters whose parity picks branches, so the order of calls matters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

public object LabelJoiner {
    private var dataSeed: Int = 0
    /**
     * Read by unpackBytes; initData leaves it non-null (empty), so the builder skips its null
     * branch.
     */
    private var dataBytes: ByteArray? = null
    /**
     * Passed to a reflective Int lookup in decodeString, whose result is subtracted from every
     * decoded char code.
     */
    private var offsetKey: Int = 0
    /**
     * Indexed by source value plus bias. decodeString maps its entries into a fresh copy through a
     * reflective call, so this array itself is not rewritten there.
     */
    private var charTable: CharArray? = null
    /**
     * Checked before useCharSource, so when both are true, as initFlags leaves them, only the
     * byte-source branch runs.
     */
    private var useByteSource: Boolean = false
    private var useCharSource: Boolean = false
    /**
     * With charTable non-null and the byte branch taken, each decodeString call moves decodeTick
     * by 42 modulo 128 (0, 42, 84, 126, 40, …). It stays even, so decodeTick + 71 stays odd.
     */
    private var decodeTick: Int = 0
    private var decodeTock: Int = 0
    private var joinTock: Int = 0
    /**
     * Set to 1 in init and never changed afterwards, so joinWithLabels always computes step 14,
     * which is even.
     */
    private var joinTick: Int = 0

    @JvmField
    @Deprecated(message = "", replaceWith = ReplaceWith(expression = "")) public var labelOne: String = ""

    @JvmField
    @Deprecated(message = "", replaceWith = ReplaceWith(expression = "")) public var labelTwo: String = ""

    @JvmField
    @Deprecated(message = "", replaceWith = ReplaceWith(expression = "")) public var labelThree: String = ""

    // Builds a short name from dataBytes and stores it in dest[0].
    private fun unpackBytes(lengthSeed: Byte, offsetSeed: Short, valueSeed: Short, dest: Array<Any?>) {
        // Every call in decodeString passes 0 for lengthSeed and offsetSeed. Then scaled and end
        // are 0, the buffer holds one byte, and the loop stores value once and returns at its
        // first check.
        var value = 111 - valueSeed
        val data = dataBytes
        val scaled = lengthSeed * 3
        var position = 4 - offsetSeed * 2
        val strBuilder = ByteArray(1 - scaled)
        val end = 0 - scaled
        var i: Int
        // Null data shifts position by one and derives value from position and end instead of
        // valueSeed.
        if (data == null) {
            var next = position
            next++
            i = 0
            value = -position + end
            position = next
        } else {
            i = 0
        }
        while (true) {
            strBuilder[i] = value.toByte()
            if (i == end) {
                // The hibyte constructor builds each char from one byte with a zero high byte, so
                // codes fall in 0 to 255 and no charset is involved.
                dest[0] = java.lang.String(strBuilder, 0)
                return
            }
            i++
            val delta = data!![position]
            position++
            value = -delta + value
        }
    }

    // Decodes a string through the character table; the result is stored in dest[0].
    private fun decodeString(codes: IntArray?, bias: Int, charSource: String?, byteSource: String?, dest: Array<Any?>) {
        var sourceBytes: ByteArray? = null
        // With decodeTick even, as traced above, step is odd, so the throw branch is skipped and
        // only the second conversion runs.
        if (byteSource != null) {
            val step = decodeTick + 71
            decodeTock = step % 128
            if (step % 2 == 0) {
                (byteSource as java.lang.String).getBytes("")
                throw NullPointerException()
            }
            sourceBytes = (byteSource as java.lang.String).getBytes("")
        }
        val sourceChars = charSource?.toCharArray()
        val state = DecodeState()
        // Each table char is passed through a reflective Int-to-Char call into a copy. With
        // charTable empty, as initFlags leaves it, the copy is empty and the loop body does not
        // run.
        val original = charTable
        var table: CharArray? = original
        if (original != null) {
            val step = decodeTock + 99
            decodeTick = step % 128
            val length = original.size
            val copy = CharArray(length)
            // decodeTock is odd here because it came from decodeTick + 71, so step is even and x
            // starts at 0.
            var x = if (step % 2 != 0) 1 else 0
            while (x < length) {
                val next = decodeTick + 81
                decodeTock = next % 128
                val c = original[x]
                val mappedChar = try {
                    val args = arrayOf<Any?>(c.code)
                    // A cache hit skips loadClass and getMethod. The method name comes from
                    // unpackBytes with valueSeed 2.
                    var method = ReflectionCache.methodCache.get(1989253885)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(View.getDefaultSize(0, 0) + 27,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2440,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        unpackBytes(0, 0, 2, nameHolder)
                        method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(1989253885, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so callers see the invoked method's own
                    // exception.
                    throw e.cause ?: e
                }
                copy[x] = mappedChar
                x++
            }
            table = copy
        }
        val charOffset = offsetKey
        // Computed once per call from offsetKey and applied to every output char in whichever
        // branch runs.
        val outByteMag = try {
            val args = arrayOf<Any?>(charOffset)
            var method = ReflectionCache.methodCache.get(2121126195)
            if (method == null) {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val cls = ReflectionCache.loadClass(59
                        - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        1722 - Color.red(0), ExpandableListView.getPackedPositionType(0L).toChar()) as Class<*>
                val nameHolder = arrayOfNulls<Any>(1)
                unpackBytes(0, 0, 1, nameHolder)
                method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(2121126195, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (useByteSource) {
            // Bytes are read from the end, so output order is reversed. A signed byte plus bias
            // selects the table slot.
            state.length = sourceBytes!!.size
            val copy2 = CharArray(state.length)
            state.index = 0
            // Nothing in this loop increments state.index, so the loop ends only if the invoked
            // method advances state.
            while (state.index < state.length) {
                copy2[state.index] = (table!![sourceBytes[state.length - 1 - state.index] + bias].code - outByteMag).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    // Three call sites share key -511316555, so whichever runs first stores the
                    // method and the others reuse it.
                    var method = ReflectionCache.methodCache.get(-511316555)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass((KeyEvent.getMaxKeyCode() shr 16) + 34,
                                2818 - (ViewConfiguration.getTouchSlop() shr 8),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        unpackBytes(0, 0, 0, nameHolder)
                        method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-511316555, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            dest[0] = String(copy2)
            return
        }
        // Reached only when useByteSource is false. Each step's parity picks either a scaled
        // forward index shifted right by bias, or a reversed index minus bias.
        if (useCharSource) {
            state.length = sourceChars!!.size
            val copy3 = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val step = decodeTick + 7
                decodeTock = step % 128
                if (step % 2 == 0) {
                    copy3[state.index] = (table!![sourceChars[(state.length shr 1) * state.index].code shr bias].code - outByteMag).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectionCache.methodCache.get(-511316555)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(View.getDefaultSize(0, 0) + 34,
                                    2817 - TextUtils.indexOf("", '0', 0, 0),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            unpackBytes(0, 0, 0, nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    copy3[state.index] = (table!![sourceChars[state.length - 1 - state.index].code - bias].code - outByteMag).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectionCache.methodCache.get(-511316555)
                        if (method == null) {
                            val first = ((Process.getThreadPriority(0) + 20) shr 6) + 34
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionCache.loadClass(first,
                                    2819 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                    (if (packedPositionForGroup < 0L) -1
                                    else if (packedPositionForGroup == 0L) 0 else 1).toChar()) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            unpackBytes(0, 0, 0, nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            dest[0] = String(copy3)
            return
        }
        // Used when neither flag is set. codes must be non-null and is read in reverse, and unlike
        // the other branches this loop advances state.index itself.
        state.length = codes!!.size
        val copy4x = CharArray(state.length)
        state.index = 0
        while (state.index < state.length) {
            copy4x[state.index] = (table!![codes[state.length - 1 - state.index] - bias].code - outByteMag).toChar()
            state.index++
        }
        dest[0] = String(copy4x)
    }

    /**
     * Sets both source flags plus the table and key that decodeString reads. Init must call this
     * before any decode, or charTable would still be null and the per-table mapping skipped.
     */
    private fun initFlags() {
        useByteSource = true
        useCharSource = useByteSource
        charTable = charArrayOf()
        offsetKey = 224901064
    }

    /**
     * Gives unpackBytes a non-null data array and sets dataSeed.
     */
    private fun initData() {
        dataBytes = byteArrayOf()
        dataSeed = 204
    }

    /**
     * Order matters: data and counters are set before the first decode, and each decodeString call
     * advances decodeTick. The three labels are therefore decoded with decodeTick at 0, 42 and 84.
     */
    init {
        initData()
        decodeTick = 0
        decodeTock = 1
        joinTock = 0
        joinTick = 1
        initFlags()
        val firstHolder = arrayOfNulls<Any>(1)
        // Passes a non-null byteSource and no codes, so decoding goes through the byte branch with
        // bias 127 minus the normalized meta state.
        decodeString(null, 127 - KeyEvent.normalizeMetaState(0), null, "", firstHolder)
        labelOne = (firstHolder[0] as String).intern()
        val secondHolder = arrayOfNulls<Any>(1)
        decodeString(null, -16777089 - Color.rgb(0, 0, 0), null, "", secondHolder)
        labelTwo = (secondHolder[0] as String).intern()
        val thirdHolder = arrayOfNulls<Any>(1)
        decodeString(null, 127 - Color.alpha(0), null, "", thirdHolder)
        labelThree = (thirdHolder[0] as String).intern()
        // joinTick is 1 here, so joinTock becomes 106.
        val step = joinTick + 105
        joinTock = step % 128
    }

    /**
     * Decodes the three separator pieces again on every call instead of caching them, then
     * concatenates. Kotlin string concatenation writes a null argument as the text null.
     */
    @JvmStatic public fun joinWithLabels(first: String?, second: String?, third: String?): String {
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString(null, TextUtils.getTrimmedLength("") + 127, null, "", prefixHolder)
        val prefix = (prefixHolder[0] as String).intern()
        // complexToFraction of 0 yields 0, so the sign test adds 0 and the middle piece is decoded
        // with bias 127.
        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
        val middleHolder = arrayOfNulls<Any>(1)
        decodeString(null, (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1) + 127, null, "", middleHolder)
        val middle = (middleHolder[0] as String).intern()
        val suffixHolder = arrayOfNulls<Any>(1)
        decodeString(null, TextUtils.indexOf("", "", 0, 0) + 127, null, "", suffixHolder)
        val joined = prefix + first + middle + second + (suffixHolder[0] as String).intern() + third
        // With joinTick fixed at 1, step is 14, so step % 2 is 0 and the joined string is
        // returned.
        val step = joinTick + 13
        joinTock = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return joined
    }
}
