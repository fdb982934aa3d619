/*
 * Turns a CaptureDetails into a map of its non-null values, where each key string is rebuilt at
 * run time by one of two private decoders instead of appearing as a literal. For each key, toMap
 * computes an integer offset from platform calls and passes it with empty input to decodeXor or
 * decodeReversed. It then reads the decoded string back from a one-element out array. Both
 * decoders walk their input through a mutable state object whose index is advanced by methods
 * looked up through reflection; those Method objects come from DynamicLoader.methodCache by id, or
 * on a miss are loaded through DynamicLoader.loadClass under a name built by decodeName and then
 * cached. The counters branchCounter, branchState, entryCounter and entryState are object-wide
 * mutable state that every pass rewrites without synchronization.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object VisibleDetails {
    /**
     * Byte table that decodeName adds into its running value; initNameTable sets it, and the init
     * block runs initNameTable before assigning the other fields.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * branchCounter and branchState are written in turn by the decoders, each as another one's
     * value plus a constant, taken mod 128; their parity picks which branch decodeXor and
     * decodeReversed take.
     */
    private var branchCounter: Int
    private var branchState: Int
    private var entryCounter: Int
    private var entryState: Int
    /**
     * Together with useByteInput, decides which input decodeReversed reads: bytes if useByteInput
     * is set, otherwise chars if this is set, otherwise the int codes.
     */
    private var useCharInput: Boolean
    private var useByteInput: Boolean
    /**
     * Lookup table that decodeReversed indexes with each shifted input value; when non-null, every
     * entry is first remapped through a reflected method into a new array.
     */
    private var charTable: CharArray?
    private var charShiftSeed: Int
    /**
     * Combined with a constant in each decodeXor branch, by remainder or by xor, to turn each
     * reflected step value into a decoded long.
     */
    private var longKey: Long

    /**
     * Kotlin properties declared without initializers must be assigned here; initNameTable comes
     * first so nameBytes exists before any decoding runs.
     */
    init {
        initNameTable()
        branchCounter = 0
        branchState = 1
        entryCounter = 0
        entryState = 1
        useCharInput = true
        useByteInput = true
        charTable = charArrayOf()
        charShiftSeed = 224900885
        longKey = 7866114986861493419L
    }

    // Builds a map of the details' values; entries whose value is null are left out.
    @JvmStatic
    fun toMap(details: CaptureDetails): Map<String, Any> {
        val ignored = 2 % 2
        // Any edge slop below 65536 shifts to 0, giving an offset of 127.
        val offset0 = (ViewConfiguration.getEdgeSlop() shr 16) + 127
        val key0 = arrayOfNulls<Any>(1)
        // Codes and text are null and encoded is empty, so decodeReversed takes its byte path; the
        // decoded key is written into key0[0].
        decodeReversed(null, offset0, null, "", key0)
        // intern makes equal keys share one instance, and the cast relies on the decoder having
        // stored a String.
        val entry0 = (key0[0] as String).intern() to details.label()
        val minVolume = AudioTrack.getMinVolume()
        // Subtracts the sign of the minimum volume: a positive volume gives 9550, zero gives 9551
        // and a negative one gives 9552.
        val offset1 = 9551 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val key1 = arrayOfNulls<Any>(1)
        decodeXor("", offset1, key1)
        val entry1 = (key1[0] as String).intern() to details.title()
        // Any thread id below 4194304 shifts to 0, giving 58733.
        val offset2 = (android.os.Process.myTid() shr 22) + 58733
        val key2 = arrayOfNulls<Any>(1)
        decodeXor("", offset2, key2)
        val entry2 = (key2[0] as String).intern() to details.source()
        val offset3 = 30109 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val key3 = arrayOfNulls<Any>(1)
        decodeXor("", offset3, key3)
        val entry3 = (key3[0] as String).intern() to details.category()
        val maxVolume = AudioTrack.getMaxVolume()
        val offset4 = 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val key4 = arrayOfNulls<Any>(1)
        decodeReversed(null, offset4, null, "", key4)
        val entry4 = (key4[0] as String).intern() to details.description()
        val offset5 = Gravity.getAbsoluteGravity(0, 0) + 51899
        val key5 = arrayOfNulls<Any>(1)
        decodeXor("", offset5, key5)
        val entry5 = (key5[0] as String).intern() to details.status()
        val offset6 = android.os.Process.getGidForName("") + 55148
        val key6 = arrayOfNulls<Any>(1)
        decodeXor("", offset6, key6)
        val entry6 = (key6[0] as String).intern() to details.origin()
        val offset7 = 55171 - (android.os.Process.myTid() shr 22)
        val key7 = arrayOfNulls<Any>(1)
        decodeXor("", offset7, key7)
        // This value comes from CaptureDetails.dispatch rather than a getter; the cast to Boolean?
        // lets a null result through, and the filter below then drops it.
        val entry7 = (key7[0] as String).intern() to
            (CaptureDetails.dispatch(arrayOf<Any?>(details), 991643043, -991643043,
                System.identityHashCode(details)) as Boolean?)
        val offset8 = 21059 - Gravity.getAbsoluteGravity(0, 0)
        val key8 = arrayOfNulls<Any>(1)
        decodeXor("", offset8, key8)
        val entry8 = (key8[0] as String).intern() to
            (CaptureDetails.dispatch(arrayOf<Any?>(details), -544685169, 544685170,
                System.identityHashCode(details)) as Boolean?)
        // Color.rgb(0, 0, 0) is opaque black, -16777216 as an int, so the offset works out to
        // -16777089 + 16777216 = 127.
        val offset9 = -16777089 - Color.rgb(0, 0, 0)
        val key9 = arrayOfNulls<Any>(1)
        decodeReversed(null, offset9, null, "", key9)
        val entry9 = (key9[0] as String).intern() to details.reference()
        val offset10 = Gravity.getAbsoluteGravity(0, 0) + 6737
        val key10 = arrayOfNulls<Any>(1)
        decodeXor("", offset10, key10)
        val entry10 = (key10[0] as String).intern() to details.extras()
        // mapOf keeps insertion order, and if two decoded keys are equal, the later value replaces
        // the earlier one but keeps the first position.
        val all = mapOf(entry0, entry1, entry2, entry3, entry4, entry5, entry6, entry7, entry8, entry9, entry10)
        // A LinkedHashMap keeps the surviving entries in the same order as the pairs above.
        val present = LinkedHashMap<String, Any>()
        val iterator = all.entries.iterator()
        while (iterator.hasNext()) {
            val step = entryCounter + 111
            entryState = step % 128
            val parity = step % 2
            val entry = iterator.next()
            val value = entry.value
            // Entries with a null value are skipped here, which is what lets the result be typed
            // Map<String, Any>.
            if (value != null) {
                present[entry.key] = value
                continue
            }
            val skipped = entryCounter + 9
            entryState = skipped % 128
            val skippedParity = skipped % 2
        }
        return present
    }

    // Reflective step methods are resolved once and cached by id.
    private fun decodeXor(input: String?, key: Int, out: Array<Any?>) {
        val ignored = 2 % 2
        val start = branchCounter + 63
        branchState = start % 128
        val startParity = start % 2
        // A null input leaves chars null, and the !! below then throws a NullPointerException, so
        // callers must pass a non-null string.
        val chars = input?.toCharArray()
        // Holds the key and the current index; it is passed to the reflected methods as plain
        // Object arguments, so they read and change it in place.
        val state = DecodeState()
        state.key = key
        val length = chars!!.size
        // One long per input char, filled in the first pass and narrowed to chars in the second.
        val decoded = LongArray(length)
        state.index = 0
        // The loop body never changes state.index itself; it relies on the second reflected call
        // in each branch to move it forward, so the loop ends only if that call advances it.
        while (state.index < chars.size) {
            val step = branchCounter + 19
            branchState = step % 128
            // Even steps scale the reflected value by a remainder of longKey; odd steps xor it
            // with longKey mixed with a constant.
            if (step % 2 == 0) {
                val position = state.index
                val current = chars[state.index]
                // Called with the char code and the state twice; it must return a Long, or the
                // cast fails.
                val stepValue = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = current.code
                    // Both branches use the same cache id, so whichever branch runs first loads
                    // the method and the other reuses it.
                    var method = DynamicLoader.methodCache.get(-1189392097)
                    if (method == null) {
                        val first = TextUtils.indexOf("", '0', 0, 0) + 28
                        val second = TextUtils.getOffsetBefore("", 0) + 2633
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val loaded = DynamicLoader.loadClass(first, second,
                            (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()) as Class<*>
                        val zero: Byte = 0
                        val same: Byte = zero
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), same, (same - 1).toShort(), name)
                        // getMethod resolves only a public method with an (int, Object, Object)
                        // signature on the loaded class.
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown inside the invoked method, so the cause
                    // is rethrown to surface the original error; any other failure is rethrown as
                    // is.
                    throw e.cause ?: e
                }
                // Kotlin's % keeps the sign of the dividend, so the multiplier has the same sign
                // as longKey.
                decoded[position] = stepValue * (longKey % -5685376740604022358L)
                // This call receives only the state and is the step that must advance state.index.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = DynamicLoader.methodCache.get(-731638236)
                    if (method == null) {
                        val first = (ViewConfiguration.getJumpTapTimeout() shr 16) + 46
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val loaded = DynamicLoader.loadClass(first,
                            2717 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 45117).toChar()) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), one, (-one).toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val position = state.index
                val current = chars[state.index]
                val stepValue = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = current.code
                    var method = DynamicLoader.methodCache.get(-1189392097)
                    if (method == null) {
                        val first = 27 - TextUtils.getOffsetAfter("", 0)
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val loaded = DynamicLoader.loadClass(first,
                            (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 2632,
                            TextUtils.getTrimmedLength("").toChar()) as Class<*>
                        val zero: Byte = 0
                        val same: Byte = zero
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), same, (same - 1).toShort(), name)
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Xor branch: the same reflected value is combined with longKey xor a constant
                // instead of being multiplied.
                decoded[position] = stepValue xor (longKey xor -0x4ee68405edf88e56L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = DynamicLoader.methodCache.get(-731638236)
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val loaded = DynamicLoader.loadClass(47 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                            2716 - TextUtils.indexOf("", ""), (45117 - View.MeasureSpec.getSize(0)).toChar()) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), one, (-one).toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Second pass: each decoded long is narrowed to a char.
        val result = CharArray(length)
        state.index = 0
        val resultStep = branchCounter + 33
        branchState = resultStep % 128
        if (resultStep % 2 == 0) {
            val unusedMod = 4 % 3
        }
        // As in the first pass, the index moves only through the reflected call below.
        while (state.index < chars.size) {
            val step = branchState + 103
            branchCounter = step % 128
            val parity = step % 2
            // toInt keeps the low 32 bits and toChar the low 16; for example, 0x10041 becomes
            // 0x0041, 'A'.
            result[state.index] = decoded[state.index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = DynamicLoader.methodCache.get(-731638236)
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val first = 46 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                    val second = 2764 - AndroidCharacter.getMirror('0').code
                    val volume = AudioTrack.getMaxVolume()
                    val loaded = DynamicLoader.loadClass(first, second,
                        ((if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1) + 45116).toChar()) as Class<*>
                    val zero: Byte = 0
                    val one = (zero + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), one, (-one).toShort(), name)
                    method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    DynamicLoader.methodCache.put(-731638236, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The result goes back through out[0], since the function itself returns nothing.
        out[0] = String(result)
    }

    // Decodes in reverse order through the character table, from bytes, chars or codes.
    private fun decodeReversed(codes: IntArray?, offset: Int, text: String?, encoded: String?, out: Array<Any?>) {
        // Starts as the encoded string and is replaced by its bytes when encoded is non-null.
        var raw: Any? = encoded
        val ignored = 2 % 2
        if (encoded != null) {
            val step = branchState + 35
            branchCounter = step % 128
            // On an odd step, the bytes are encoded and then a NullPointerException is thrown, so
            // only an even step reaches the conversion below.
            if (step % 2 != 0) {
                encoded.toByteArray(charset(""))
                throw NullPointerException()
            }
            raw = encoded.toByteArray(charset(""))
        }
        val bytes = raw as ByteArray?
        val chars = text?.toCharArray()
        val state = ReverseState()
        // Remaps into a fresh array, so charTable itself is never modified.
        var table = charTable
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (i in 0 until length) {
                val current = table[i]
                val mappedChar = try {
                    val args = arrayOf<Any?>(current.code)
                    var method = DynamicLoader.methodCache.get(1989253885)
                    if (method == null) {
                        val first = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 27
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val volume = AudioTrack.getMaxVolume()
                        val loaded = DynamicLoader.loadClass(first,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 2440,
                            ((if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1) - 1).toChar()) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), (zero.toInt() or 0x2a).toByte(), (-1).toShort(), name)
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        DynamicLoader.methodCache.put(1989253885, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[i] = mappedChar
            }
            table = mapped
        }
        val seed = charShiftSeed
        // The shift comes from a reflected method applied to charShiftSeed and is subtracted from
        // every char code that the lookups below produce.
        val shift = try {
            val args = arrayOf<Any?>(seed)
            var method = DynamicLoader.methodCache.get(2121126195)
            if (method == null) {
                val loaded = DynamicLoader.loadClass(59 - Color.blue(0), TextUtils.getOffsetBefore("", 0) + 1722,
                    KeyEvent.normalizeMetaState(0).toChar()) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero.toShort(), (zero.toInt() or 0x2b).toByte(), (-1).toShort(), name)
                method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                DynamicLoader.methodCache.put(2121126195, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Order of precedence is bytes, then chars, then int codes, and each path returns early so
        // at most one runs.
        if (useByteInput) {
            val step = branchCounter + 23
            branchState = step % 128
            val result: CharArray
            // On an even step, the loop starts at index 1, so result[0] keeps its default zero
            // char; an odd step starts at 0.
            if (step % 2 == 0) {
                state.length = bytes!!.size
                result = CharArray(state.length)
                state.index = 1
            } else {
                state.length = bytes!!.size
                result = CharArray(state.length)
                state.index = 0
            }
            while (state.index < state.length) {
                val loopStep = branchCounter + 61
                branchState = loopStep % 128
                val loopParity = loopStep % 2
                // Reads the input from its end: with length 3, index 0 uses bytes[2]. The byte,
                // which is signed from -128 to 127, plus offset selects the table entry.
                result[state.index] = (table!![bytes[state.length - 1 - state.index] + offset].code - shift).toChar()
                // The reflected call is what advances state.index; without it, this loop would not
                // progress.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = DynamicLoader.methodCache.get(-511316555)
                    if (method == null) {
                        val first = TextUtils.lastIndexOf("", '0', 0) + 35
                        val uptime = SystemClock.uptimeMillis()
                        val loaded = DynamicLoader.loadClass(first,
                            2819 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                            View.MeasureSpec.getSize(0).toChar()) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), (zero.toInt() or 0x2c).toByte(), (-1).toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(-511316555, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
            return
        }
        if (useCharInput) {
            val step = branchCounter + 93
            branchState = step % 128
            val parity = step % 2
            state.length = chars!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                // Unlike the byte path, the char path subtracts offset from the code before the
                // table lookup.
                result[state.index] = (table!![chars[state.length - 1 - state.index].code - offset].code - shift).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = DynamicLoader.methodCache.get(-511316555)
                    if (method == null) {
                        val loaded = DynamicLoader.loadClass(34 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (KeyEvent.getMaxKeyCode() shr 16) + 2818, View.getDefaultSize(0, 0).toChar()) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), (zero.toInt() or 0x2c).toByte(), (-1).toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(-511316555, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
            return
        }
        // The codes path advances the index itself, with no reflected call.
        state.length = codes!!.size
        val result = CharArray(state.length)
        state.index = 0
        val step = branchState + 125
        branchCounter = step % 128
        val parity = step % 2
        while (state.index < state.length) {
            // For codes [5, 9] and offset 3, result[0] comes from table[6] and result[1] from
            // table[2], each minus shift.
            result[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - shift).toChar()
            state.index++
        }
        out[0] = String(result)
    }

    /**
     * Fills seed * 2 + 1 bytes: the first is base + 67, plus start + 4 when nameBytes is null, and
     * each later byte adds nameBytes[position] to the running value, with position starting at
     * start + 5. The bytes are then read as ISO-8859-1.
     */
    private fun decodeName(seed: Short, base: Byte, start: Short, out: Array<Any?>) {
        var value = base + 67
        val table = nameBytes
        // Every caller passes seed 0, so bytes has one element and the loop stores only the
        // starting value before returning, without reading the table.
        val last = seed * 2
        var position = start + 4
        val bytes = ByteArray(last + 1)
        val index: Int
        // Both branches start writing at index 0; the null case differs only in folding position
        // into the first value.
        if (table == null) {
            value += position
            index = 0
        } else {
            index = 0
        }
        var current = index
        while (true) {
            position++
            bytes[current] = value.toByte()
            // Stops right after writing index last, so exactly last + 1 bytes are filled.
            if (current == last) {
                // each byte becomes the char with the same low byte
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            current++
            value = table!![position] + value
        }
    }

    /**
     * Called from init, and internal so other code in the module can reset it; it replaces
     * nameBytes and nameSeed on every call.
     */
    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 254
    }
}
