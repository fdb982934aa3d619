/*
 * Fills a string map with four default key/value pairs whose text is built at run time, adding
 * each pair only when its key is missing. Key and value strings come from two char-transform
 * routines: decodeChars adds a delta to input chars, maps each through a reflected method, then
 * optionally rotates and reverses, while decodeWithKey maps a table, slices it and chains each
 * output char into the next. Reflected methods are found by names from decodeName and cached in
 * ReflectionCache.cache under fixed int keys, so lookup and name-building happen only on a cache
 * miss. The top-level counters are shared mutable state, updated modulo 128 on each call, and
 * their parity picks some branches, so call order affects which path runs.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Byte table that decodeName sums along to build member names; every call site shown passes zero
 * counts, so none of them read it.
 */
private var keyTable: ByteArray? = byteArrayOf()
/**
 * Shifted right by 2 this gives 55, the seed passed to decodeName for the table-mapping method.
 */
private var keyOffset = 221
/**
 * cursorA and cursorB are rewritten from each other in the decode routines; decodeWithKey tests
 * their parity to choose branches.
 */
private var cursorA: Int = 0
private var cursorB: Int = 1
/**
 * stateIndex and stateNext are the counter pair used by withDefaults and putIfAbsent.
 */
private var stateIndex: Int = 0
private var stateNext: Int = 1
/**
 * Source table for decodeWithKey; it is mapped in full on every call before a slice is copied.
 */
private var tableChars: CharArray? = charArrayOf()
/**
 * Passed as the second argument to the per-char reflected transform in decodeChars.
 */
private var seedKey: Int = -1870008687

private fun putIfAbsent(map: MutableMap<String, String>, key: String, value: String) {
    stateNext = (stateIndex + 107) % 128
    // A caller's existing entry always wins over the default, so a repeated key never overwrites.
    if (!map.containsKey(key)) {
        map[key] = value
    }
    val check = stateIndex + 45
    stateNext = check % 128
    if (check % 2 == 0) {
        // Opaque predicate: the counters keep this sum odd.
        val trap = 83 / 0
    }
}

/** Adds the decoded default entries to [map], leaving keys that are already present untouched. */
fun withDefaults(map: MutableMap<String, String>): MutableMap<String, String> {
    // Every numeric argument below is derived from a platform call, each of which gives a fixed
    // result for the inputs used here.
    stateNext = (stateIndex + 83) % 128

    val firstKey = decodeWithKey("", intArrayOf(), true).intern()
    val nanos = SystemClock.elapsedRealtimeNanos()
    // PointF.length(0f, 0f) is the square root of zero, so the sign term is 0 and the delta is
    // 254.
    val firstLength = PointF.length(0f, 0f)
    val firstValue = decodeChars(
        if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1,
        "",
        (if (firstLength > 0f) 1 else if (firstLength == 0f) 0 else -1) + 254,
        false,
        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 16
    ).intern()
    putIfAbsent(map, firstKey, firstValue)

    val secondKey = decodeChars(
        11 - View.MeasureSpec.makeMeasureSpec(0, 0),
        "",
        250 - MotionEvent.axisFromString(""),
        true,
        15 - (ViewConfiguration.getTapTimeout() shr 16)
    ).intern()
    // Thread priorities run from -20 to 19, so the sum is 0 to 39, shifting by 6 gives 0 and the
    // shift is 5.
    val priorityShift = ((Process.getThreadPriority(0) + 20) shr 6) + 5
    val secondDelta = 200 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
    // A child packed position carries the child type flag in the top bit, so this value is
    // negative, its sign is -1 and the length becomes 6.
    val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
    val secondValue = decodeChars(
        priorityShift,
        "",
        secondDelta,
        true,
        5 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1)
    ).intern()
    putIfAbsent(map, secondKey, secondValue)

    val thirdKey = decodeWithKey("", intArrayOf(), true).intern()
    val cpuTime = Process.getElapsedCpuTime()
    val thirdValue = decodeChars(
        (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 15,
        "",
        250 - TextUtils.lastIndexOf("", '0', 0, 0),
        true,
        16 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
    ).intern()
    putIfAbsent(map, thirdKey, thirdValue)

    // resolveSize(0, 0) returns 0, so the shift is 6; indexOf on an empty string gives -1, so the
    // next delta is 255.
    val fourthShift = View.resolveSize(0, 0) + 6
    val fourthDelta = TextUtils.indexOf("", '0') + 256
    val fourthLength = PointF.length(0f, 0f)
    val fourthKey = decodeChars(
        fourthShift,
        "",
        fourthDelta,
        false,
        8 - (if (fourthLength > 0f) 1 else if (fourthLength == 0f) 0 else -1)
    ).intern()
    val valueLength = PointF.length(0f, 0f)
    val fourthValue = decodeChars(
        (if (valueLength > 0f) 1 else if (valueLength == 0f) 0 else -1) + 6,
        "",
        223 - ExpandableListView.getPackedPositionChild(0L),
        true,
        TextUtils.lastIndexOf("", '0') + 8
    ).intern()
    putIfAbsent(map, fourthKey, fourthValue)

    // stateIndex advances once per call, so a second call starts from a different counter value.
    stateIndex = (stateNext + 1) % 128
    return map
}

/** Shifts each char by [delta], passes it through a reflected transform, then optionally rotates and reverses. */
private fun decodeChars(shift: Int, input: String?, delta: Int, reverse: Boolean, length: Int): String {
    // Both cursors are updated here and read later by decodeWithKey, so calling this changes that
    // function's later branch choices.
    cursorB = (cursorA + 121) % 128
    val cs = input?.toCharArray()
    val text = DecodeState()
    var cs1 = CharArray(length)
    text.index = 0
    cursorA = (cursorB + 119) % 128
    // Nothing in this function increments text.index; the loop relies on the reflected call made
    // with text to advance it.
    while (text.index < length) {
        text.value = cs!![text.index]
        // The delta is added to the char code before the reflected transform sees it; for example,
        // with delta 254, input code 3 becomes 257.
        cs1[text.index] = (delta + text.value.code).toChar()
        val position = text.index
        val c = cs1[position]
        val seed = seedKey
        val charValue = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = seed
            args[0] = c.code
            // On a miss the class is loaded, the method found by a name from decodeName and
            // stored, so later chars reuse the same Method.
            var method = ReflectionCache.cache[-636811389]
            if (method == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val clazz = ReflectionCache.loadClass(
                    28 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1),
                    2578 - (ViewConfiguration.getScrollBarSize() shr 8),
                    (Process.myTid() shr 22).toChar()
                ) as Class<*>
                method = clazz.getMethod(decodeName(42, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.cache[-636811389] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions in InvocationTargetException, so rethrowing the cause
            // lets callers see the original error.
            throw e.cause ?: e
        }
        cs1[position] = charValue
        try {
            val args = arrayOfNulls<Any>(2)
            args[1] = text
            args[0] = text
            var method = ReflectionCache.cache[698798718]
            if (method == null) {
                val threadTime = SystemClock.currentThreadTimeMillis()
                val clazz = ReflectionCache.loadClass(
                    44 - (Process.myPid() shr 22),
                    1271 - KeyEvent.keyCodeFromString(""),
                    ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                ) as Class<*>
                method = clazz.getMethod(decodeName(43, 0, 0), Any::class.java, Any::class.java)
                ReflectionCache.cache[698798718] = method
            }
            (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // The two copies rotate left by shift, so for example "abcdef" with shift 2 becomes "cdefab";
    // shift must not exceed length.
    if (shift > 0) {
        cursorA = (cursorB + 65) % 128
        text.shift = shift
        val ch = CharArray(length)
        System.arraycopy(cs1, 0, ch, 0, length)
        System.arraycopy(ch, 0, cs1, length - text.shift, text.shift)
        System.arraycopy(ch, text.shift, cs1, 0, length - text.shift)
    }
    // Reversal runs after rotation, so the order of these two steps changes the output.
    if (reverse) {
        val ds = CharArray(length)
        text.index = 0
        // Here too the index advances only through the reflected call on text.
        while (text.index < length) {
            ds[text.index] = cs1[length - text.index - 1]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = text
                args[0] = text
                var method = ReflectionCache.cache[698798718]
                if (method == null) {
                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val clazz = ReflectionCache.loadClass(
                        44 - View.resolveSize(0, 0),
                        (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 1270,
                        View.getDefaultSize(0, 0).toChar()
                    ) as Class<*>
                    method = clazz.getMethod(decodeName(43, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.cache[698798718] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        cs1 = ds
    }
    return String(cs1)
}

/** Cuts a slice out of the decoded char table and, driven by [keys] and the bytes of [s], transforms it. */
private fun decodeWithKey(s: String?, keys: IntArray, z: Boolean): String {
    // Throws a NullPointerException when cursorA + 41 is even, so the outcome depends on the
    // shared cursor state.
    val start = cursorA + 41
    cursorB = start % 128
    if (start % 2 == 0) {
        throw NullPointerException()
    }
    var bs: ByteArray? = null
    if (s != null) {
        cursorB = (cursorA + 113) % 128
        bs = (s as java.lang.String).getBytes("")
    }
    val dir = IndexCursor()
    // keys must hold at least four entries: slice offset, slice length, amount to subtract, and
    // rotation distance.
    val offset: Int = keys[0]
    val count: Int = keys[1]
    val subtract: Int = keys[2]
    val rotate: Int = keys[3]
    var table: CharArray? = tableChars
    // When tableChars is null, the slice is copied from the unmapped table reference.
    if (table != null) {
        val length = table.size
        val decoded = CharArray(length)
        var i = 0
        while (i < length) {
            val c = table[i]
            val charValue = try {
                val args = arrayOf<Any?>(c.code)
                var method = ReflectionCache.cache[192865687]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val clazz = ReflectionCache.loadClass(
                        27 - TextUtils.indexOf("", '0'),
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 2761,
                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                    ) as Class<*>
                    // 221 shifted right by 2 is 55, so the name seed here is 55.
                    method = clazz.getMethod(decodeName((keyOffset ushr 2).toByte(), 0, 0), Int::class.javaPrimitiveType)
                    ReflectionCache.cache[192865687] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decoded[i] = charValue
            i++
            cursorB = (cursorA + 125) % 128
        }
        table = decoded
    }
    var cs3 = CharArray(count)
    // offset plus count must fit inside the table or arraycopy throws.
    System.arraycopy(table, offset, cs3, 0, count)
    // Chaining runs only when a byte array was produced from s, so a null s skips it.
    if (bs != null) {
        val ds = CharArray(count)
        dir.index = 0
        var previous = '\u0000'
        while (dir.index < count) {
            val pick = cursorB + 117
            cursorA = pick % 128
            // Cursor parity flips which byte value picks the first method: with an odd pick a 0
            // byte does, with an even pick a 1 byte does.
            if (if (pick % 2 != 0) bs[dir.index].toInt() == 0 else bs[dir.index].toInt() == 1) {
                cursorA = (cursorB + 109) % 128
                val position = dir.index
                val current = cs3[dir.index]
                val charValue = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = previous.code
                    args[0] = current.code
                    var method = ReflectionCache.cache[-906496827]
                    if (method == null) {
                        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val clazz = ReflectionCache.loadClass(
                            53 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            2388 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1),
                            (38561 - KeyEvent.keyCodeFromString("")).toChar()
                        ) as Class<*>
                        method = clazz.getMethod(decodeName(56, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.cache[-906496827] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ds[position] = charValue
            } else {
                val position = dir.index
                val current = cs3[dir.index]
                val charValue = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = previous.code
                    args[0] = current.code
                    var method = ReflectionCache.cache[1875659467]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            29 - (Process.myTid() shr 22),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3113,
                            (26766 - KeyEvent.normalizeMetaState(0)).toChar()
                        ) as Class<*>
                        method = clazz.getMethod(decodeName(54, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.cache[1875659467] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ds[position] = charValue
            }
            // Each output char is fed as the second argument for the next one, so a change to any
            // char alters all later chars.
            previous = ds[dir.index]
            // As in decodeChars, dir.index advances only through this reflected call.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = dir
                args[0] = dir
                var method = ReflectionCache.cache[266633811]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val clazz = ReflectionCache.loadClass(
                        27 - TextUtils.indexOf("", '0', 0, 0),
                        (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) + 2094,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                    ) as Class<*>
                    method = clazz.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.cache[266633811] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        cs3 = ds
    }
    // This is the same left rotation as in decodeChars, with rotate at most count.
    if (rotate > 0) {
        val es = CharArray(count)
        System.arraycopy(cs3, 0, es, 0, count)
        System.arraycopy(es, 0, cs3, count - rotate, rotate)
        System.arraycopy(es, rotate, cs3, 0, count - rotate)
    }
    // Reversal comes after rotation and before subtraction.
    if (z) {
        cursorA = (cursorB + 93) % 128
        val fs = CharArray(count)
        dir.index = 0
        while (dir.index < count) {
            fs[dir.index] = cs3[count - dir.index - 1]
            dir.index = dir.index + 1
        }
        cs3 = fs
    }
    if (subtract > 0) {
        dir.index = 0
        while (dir.index < count) {
            // Subtraction wraps through toChar, so code 5 minus 10 becomes 65531 rather than a
            // negative value.
            cs3[dir.index] = (cs3[dir.index].code - keys[2]).toChar()
            dir.index = dir.index + 1
        }
    }
    return String(cs3)
}

/** Builds a reflected member name by summing a run of [keyTable] bytes. */
private fun decodeName(b: Byte, s: Short, i: Int): String {
    // With i = 0, as at every call site shown, the loop ends on its first pass, so the name is one
    // char with code b + 65 masked to 8 bits; for b = 42 that code is 107.
    var value = b + 65
    var position = s * 3 + 4
    val length = i * 2
    val table = keyTable
    val bs = ByteArray(length + 1)
    val index0 = 0
    var index = index0
    if (table == null) {
        value = length + value
        position++
    }
    while (true) {
        // toByte keeps the low 8 bits, so 200 becomes -56; the 0xff mask on the return line maps
        // it back to char 200.
        bs[index] = value.toByte()
        if (index == length) {
            // Each byte becomes one char with a zero high byte.
            return String(CharArray(bs.size) { (bs[it].toInt() and 0xff).toChar() })
        }
        index++
        value += table!![position]
        position++
    }
}
