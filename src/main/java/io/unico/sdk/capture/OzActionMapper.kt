/*
 * Converts a list of action names into OzAction values by matching each name against a fixed set
 * of nine names that are kept in encoded form and decoded at run time. When the companion object
 * is first used, its initializer loads the key values and decodes every name into an interned
 * string field. toOzActions switches on a token's hashCode and then confirms the match by
 * comparing the token with a freshly decoded name. Both decoders pass each character through
 * helper methods that are looked up by reflection, named by buildKeyName and cached in
 * ReflectionCache, so repeated calls skip the lookup. The key fields and the four rolling counters
 * are companion-level state shared by every call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method

class OzActionMapper {

    companion object {
        /**
         * Key material that the decoders read. It is filled by initKeyBytes and initConstants,
         * which the initializer runs before any decoding.
         */
        private var keyBytes: ByteArray? = null
        private var keyLength: Int = 0
        private var keyInt: Int = 0
        private var keyLongB: Long = 0L
        private var keyChar: Char = '\u0000'
        private var keyLongA: Long = 0L
        /**
         * Rolling counters that start at 0 or 1 and are always reduced % 128 after an update, so
         * they stay in 0..127. Each decode call and some toOzActions branches rewrite them as a
         * side effect.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        private var counterC: Int = 0
        private var counterD: Int = 0

        /**
         * Decoded action names, set once in the companion initializer. Reading one before that
         * initializer finishes throws UninitializedPropertyAccessException because the properties
         * are lateinit.
         */
        @Deprecated("")
        lateinit var headUp: String
        @Deprecated("")
        lateinit var headDown: String
        @Deprecated("")
        lateinit var headRight: String
        @Deprecated("")
        lateinit var headLeft: String
        @Deprecated("")
        lateinit var oneShot: String
        @Deprecated("")
        lateinit var blank: String
        @Deprecated("")
        lateinit var scan: String
        @Deprecated("")
        lateinit var eyeBlink: String
        @Deprecated("")
        lateinit var smile: String

        /**
         * Runs once, on first use of the companion, in order: key bytes, counters, constants, then
         * the nine name decodes.
         */
        init {
            // Runs first because buildKeyName reads keyBytes whenever a reflective helper has not
            // been cached yet.
            initKeyBytes()
            counterA = 0
            counterB = 1
            counterC = 0
            counterD = 1
            // Must run before any decode, because decodeString XORs with keyLongA and
            // decodeWithKey XORs with keyLongB, keyInt and keyChar; before this call those fields
            // still hold zero.
            initConstants()
            // The key is a constant adjusted by a platform value shifted right by 16, so only bits
            // above the low 16 of that value can change it.
            val first = 33049 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val array = arrayOfNulls<Any>(1)
            // Each decoder writes its output into slot 0 of a one-element array instead of
            // returning it, so every call is followed by a cast of array[0] to String.
            decodeString("", first, array)
            // Interning makes each decoded name the canonical String instance, so later interned
            // decodes of the same text refer to the same object.
            headUp = (array[0] as String).intern()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val second = 27714 - MotionEvent.axisFromString("")
            val array2 = arrayOfNulls<Any>(1)
            // The expression inside the parentheses is the sign of the degrees value as -1, 0 or
            // 1, and that sign is subtracted from the base constant.
            decodeWithKey(1005241614 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1), "", "", "", second.toChar(), array2)
            headDown = (array2[0] as String).intern()
            val array3 = arrayOfNulls<Any>(1)
            decodeString("", 15187 - Color.green(0), array3)
            headRight = (array3[0] as String).intern()
            val array4 = arrayOfNulls<Any>(1)
            decodeString("", TextUtils.lastIndexOf("", '0', 0) + 11598, array4)
            headLeft = (array4[0] as String).intern()
            val length = PointF.length(0.0f, 0.0f)
            val array5 = arrayOfNulls<Any>(1)
            decodeWithKey(ViewConfiguration.getDoubleTapTimeout() shr 16, "", "", "", (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(), array5)
            oneShot = (array5[0] as String).intern()
            val array6 = arrayOfNulls<Any>(1)
            decodeWithKey(ExpandableListView.getPackedPositionForGroup(0).compareTo(0L), "", "", "", ((ViewConfiguration.getFadingEdgeLength() shr 16) + 65451).toChar(), array6)
            blank = (array6[0] as String).intern()
            val array7 = arrayOfNulls<Any>(1)
            decodeString("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 41077, array7)
            scan = (array7[0] as String).intern()
            val array8 = arrayOfNulls<Any>(1)
            decodeString("", 25031 - ExpandableListView.getPackedPositionType(0L), array8)
            eyeBlink = (array8[0] as String).intern()
            val array9 = arrayOfNulls<Any>(1)
            decodeWithKey(TextUtils.lastIndexOf("", '0', 0, 0) + 1, "", "", "", ((ViewConfiguration.getFadingEdgeLength() shr 16) + 26220).toChar(), array9)
            smile = (array9[0] as String).intern()
            // Advances the shared counters once more after all names are decoded, keeping the
            // result in 0..127 with % 128.
            val next = counterD + 27
            counterC = next % 128
            if (next % 2 != 0) {
                14 / 0
            }
        }

        /**
         * Maps action names to [OzAction]s; returns null if any name is unknown.
         */
        @JvmStatic
        fun toOzActions(tokens: List<String>): List<OzAction>? {
            // Pre-sized to the token count. An empty input list yields an empty list, not null.
            val actions = ArrayList<OzAction>(tokens.size)
            for (token in tokens) {
                val ozAction: OzAction
                // The hashCode only picks a candidate branch. Each of the nine branches then
                // decodes the expected name and compares it with the token, so a different string
                // that shares the hash still returns null.
                when (token.hashCode()) {
                    -946809003 -> {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val first = 1005241615 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        val second = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 27715
                        val array = arrayOfNulls<Any>(1)
                        decodeWithKey(first, "", "", "", second.toChar(), array)
                        // A hash match with different text ends the whole call with null, and any
                        // actions already collected are discarded.
                        if (token != (array[0] as String).intern()) return null
                        ozAction = OzAction.HeadDown
                    }
                    -946770155 -> {
                        val arrayElement = arrayOfNulls<Any>(1)
                        decodeString("", 25031 - Gravity.getAbsoluteGravity(0, 0), arrayElement)
                        if (token != (arrayElement[0] as String).intern()) {
                            // Updates a shared counter before returning null; with counterC at 1
                            // this gives (1 + 97) % 128 = 98.
                            counterD = (counterC + 97) % 128
                            return null
                        }
                        ozAction = OzAction.EyeBlink
                    }
                    -946696107 -> {
                        val arrayElement = arrayOfNulls<Any>(1)
                        decodeString("", TextUtils.indexOf("", '0', 0, 0) + 33050, arrayElement)
                        if (token != (arrayElement[0] as String).intern()) return null
                        ozAction = OzAction.HeadUp
                    }
                    -946580806 -> {
                        val arrayElement = arrayOfNulls<Any>(1)
                        decodeString("", TextUtils.lastIndexOf("", '0', 0) + 11598, arrayElement)
                        if (token != (arrayElement[0] as String).intern()) return null
                        ozAction = OzAction.HeadLeft
                    }
                    -946374352 -> {
                        val arrayElement = arrayOfNulls<Any>(1)
                        decodeString("", ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 41077, arrayElement)
                        if (token != (arrayElement[0] as String).intern()) return null
                        ozAction = OzAction.Scan
                    }
                    -209169715 -> {
                        val array2 = arrayOfNulls<Any>(1)
                        decodeWithKey(android.os.Process.getThreadPriority(0) + 20 shr 6, "", "", "", (TextUtils.indexOf("", '0', 0) + 1).toChar(), array2)
                        if (token != (array2[0] as String).intern()) {
                            counterC = (counterD + 71) % 128
                            return null
                        }
                        ozAction = OzAction.OneShot
                    }
                    // Each branch repeats a decode on every matching token instead of reading the
                    // cached name fields, so a list of n matching tokens triggers n decodes.
                    711734529 -> {
                        val array3 = arrayOfNulls<Any>(1)
                        decodeWithKey(SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1, "", "", "", (65450 - MotionEvent.axisFromString("")).toChar(), array3)
                        if (token != (array3[0] as String).intern()) return null
                        ozAction = OzAction.Blank
                    }
                    726427081 -> {
                        val arrayElement = arrayOfNulls<Any>(1)
                        decodeString("", 15187 - Color.green(0), arrayElement)
                        if (token != (arrayElement[0] as String).intern()) return null
                        ozAction = OzAction.HeadRight
                    }
                    727471797 -> {
                        val array5 = arrayOfNulls<Any>(1)
                        decodeWithKey(TextUtils.getCapsMode("", 0, 0), "", "", "", (26220 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(), array5)
                        if (token != (array5[0] as String).intern()) return null
                        ozAction = OzAction.Smile
                    }
                    else -> return null
                }
                // Tokens are appended in input order, and duplicates are kept, so ["a", "a"] with
                // a known name "a" gives two entries.
                actions.add(ozAction)
            }
            // A non-null result always has the same size as the input, because every token either
            // adds one action or returns null.
            return actions
        }

        /**
         * Decodes an obfuscated string; the per-character steps are done by methods
         * that are looked up by reflection and cached.
         */
        private fun decodeString(yValue: String?, key: Int, result: Array<Any?>) {
            // Advances the shared counters on entry. These counter updates never feed into the
            // decoded characters.
            val first = counterA + 69
            counterB = first % 128
            if (first % 2 == 0) {
                throw NullPointerException()
            }
            // A null input leaves charArray null, and the !! on the size read below then throws
            // NullPointerException.
            val charArray: CharArray? = if (yValue != null) {
                val chars = yValue.toCharArray()
                val next = counterB + 37
                counterA = next % 128
                chars
            } else {
                null
            }
            // keyHolder carries the starting key and the loop index between this method and the
            // reflective helpers, which receive it as their object arguments.
            val keyHolder = KeyHolder()
            keyHolder.key = key
            val length = charArray!!.size
            val long_array = LongArray(length)
            keyHolder.counter = 0
            // First pass: turns each encoded character into a long. The body never increments
            // keyHolder.counter itself, so the loop advances only if the second invoked helper
            // changes it.
            while (keyHolder.counter < charArray.size) {
                val idx: Int = keyHolder.counter
                val encodedChar: Char = charArray[keyHolder.counter]
                val decoded: Long = try {
                    // Looks the helper up in ReflectionCache by a fixed int id. The lookup and
                    // buildKeyName run only on the first miss, and later calls reuse the stored
                    // Method.
                    var method = ReflectionCache.methods[-1189392097]
                    if (method == null) {
                        // The class comes from ReflectionCache.loadClass with three arguments
                        // computed from constants adjusted by platform calls. The result is cast
                        // to Class so that getMethod can be called on it.
                        val clazz = ReflectionCache.loadClass(
                            27 - View.combineMeasuredStates(0, 0),
                            2633 - (KeyEvent.getMaxKeyCode() shr 16),
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyName(0, 0, 0x31, name)
                        // Looks up the public method whose name buildKeyName produced, with
                        // parameters (int, Object, Object), matching the invoke call that follows.
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1189392097] = method
                    }
                    (method as Method).invoke(null, encodedChar.code, keyHolder, keyHolder) as Long
                } catch (exception: Throwable) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException. Rethrowing its cause lets callers see the
                    // helper's own exception, and any other failure is rethrown unchanged.
                    throw exception.cause ?: exception
                }
                // Unmasks the helper's result with keyLongA XOR a fixed 64-bit constant. Only the
                // low 16 bits matter later, because the second pass converts the long with
                // toInt().toChar().
                long_array[idx] = decoded xor (keyLongA xor 0xb1197bfa120771aauL.toLong())
                try {
                    var method = ReflectionCache.methods[-731638236]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val clazz = ReflectionCache.loadClass(
                            globalActionKeyTimeout.compareTo(0L) + 45,
                            2715 - ExpandableListView.getPackedPositionChild(0L),
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 45117).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyName(0, 0, 0x30, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-731638236] = method
                    }
                    (method as Method).invoke(null, keyHolder, keyHolder)
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
            }
            // Second pass: narrows each long to a Char. toInt keeps the low 32 bits and toChar
            // keeps the low 16, so only the low 16 bits of each long reach the output.
            val mutable_char_array = CharArray(length)
            keyHolder.counter = 0
            // Resets the index and walks the array again. As in the first pass, progress relies on
            // the invoked helper changing keyHolder.counter.
            while (keyHolder.counter < charArray.size) {
                val next = counterA + 11
                counterB = next % 128
                mutable_char_array[keyHolder.counter] = long_array[keyHolder.counter].toInt().toChar()
                try {
                    // Shares cache id -731638236 with the first pass, so whichever pass reaches it
                    // first stores the Method and the other reuses it.
                    var method = ReflectionCache.methods[-731638236]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val clazz = ReflectionCache.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 46,
                            2716 - (ViewConfiguration.getTouchSlop() shr 8),
                            (packedPositionForChild.compareTo(0L) + 45118).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyName(0, 0, 0x30, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-731638236] = method
                    }
                    (method as Method).invoke(null, keyHolder, keyHolder)
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
            }
            // Builds a string of the same length as the input; an input of n characters always
            // yields n output characters.
            result[0] = String(mutable_char_array)
        }

        /**
         * Decodes an obfuscated string with a key and a state table; the table updates are done
         * by methods that are looked up by reflection and cached.
         */
        private fun decodeWithKey(
            xValue: Int,
            yValue: String?,
            xMask: String?,
            yMask: String?,
            hashMask: Char,
            result: Array<Any?>
        ) {
            // Both the counter updates on entry and the later ones only change shared state and
            // never feed into the decoded characters.
            val first = counterB + 81
            var state = first % 128
            counterA = state
            // A null mask or value leaves its array null, and the !! reads below then throw
            // NullPointerException.
            val charArray: CharArray? = if (yMask != null) {
                state += 67
                counterB = state % 128
                yMask.toCharArray()
            } else {
                null
            }
            val array: CharArray? = if (xMask != null) {
                val next = counterA + 37
                counterB = next % 128
                if (next % 2 == 0) {
                    val chars = xMask.toCharArray()
                    98 / 0
                    chars
                } else {
                    xMask.toCharArray()
                }
            } else {
                null
            }
            val charArray2: CharArray? = if (yValue != null) {
                val chars = yValue.toCharArray()
                val next = counterA + 11
                counterB = next % 128
                chars
            } else {
                null
            }
            val loopState = LoopState()
            // Working copies let the mixing steps below overwrite entries without changing the
            // caller's strings.
            val charArray3 = CharArray(array!!.size)
            val charArray4 = CharArray(charArray!!.size)
            System.arraycopy(array, 0, charArray3, 0, array.size)
            System.arraycopy(charArray, 0, charArray4, 0, charArray.size)
            // Preconditions: charArray3 needs at least one entry for index 0, charArray4 needs at
            // least three for index 2, and the % 4 reads below need at least four entries in
            // charArray3.
            charArray3[0] = (charArray3[0].code xor hashMask.code).toChar()
            // Adds xValue to the third character. Char arithmetic wraps at 16 bits, so 65535 + 2
            // becomes 1.
            charArray4[2] = (xValue + charArray4[2].code).toChar()
            // The output length equals the length of yValue, and each output position is written
            // exactly once per loop pass.
            val dataLength = charArray2!!.size
            val data = CharArray(dataLength)
            loopState.counter = 0
            // Each step asks two helpers for a source and a target index, mixes loopState, updates
            // both tables, and then writes one output character.
            while (loopState.counter < dataLength) {
                val sourceIndex: Int
                val targetIndex: Int
                try {
                    // The helper's name comes from buildKeyName with the size of keyBytes as its
                    // last argument, so that size becomes part of the method name.
                    var method = ReflectionCache.methods[1701627852]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            27 - KeyEvent.getDeadChar(0, 0),
                            2011 - TextUtils.lastIndexOf("", '0'),
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 33769).toChar()
                        ) as Class<*>
                        val nameLength = keyBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKeyName(0, 0, nameLength, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods[1701627852] = method
                    }
                    // sourceIndex selects the entry of charArray4 to read. It must be below that
                    // array's size, or the read throws ArrayIndexOutOfBoundsException.
                    sourceIndex = (method as Method).invoke(null, loopState) as Int
                    var method2 = ReflectionCache.methods[1686150497]
                    if (method2 == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val clazz = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 55,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1092,
                            Color.argb(0, 0, 0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyName(0, 0, 0, name)
                        method2 = clazz.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods[1686150497] = method2
                    }
                    // targetIndex is used to index both charArray3 and charArray4, so it must fit
                    // within the smaller of the two arrays.
                    targetIndex = (method2 as Method).invoke(null, loopState) as Int
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
                // The multiplier is 32718; for example, an entry with code 2 gives a salt of
                // 65436. The result is passed to the helper as an int.
                val salt: Int = charArray3[loopState.counter % 4].code * 32718
                // Read before the helper call below, so the helper receives the source character
                // as it was at the start of this step.
                val sourceChar: Char = charArray4[sourceIndex]
                try {
                    var method = ReflectionCache.methods[1798546916]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val clazz = ReflectionCache.loadClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 27,
                            View.combineMeasuredStates(0, 0) + 2522,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 5644).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyName(0, 0, 3, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[1798546916] = method
                    }
                    (method as Method).invoke(null, loopState, salt, sourceChar.code)
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
                val mixedSalt: Int = charArray3[targetIndex].code * 32718
                val mixedChar: Char = charArray4[sourceIndex]
                val charValue: Char = try {
                    var method = ReflectionCache.methods[44862285]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val clazz = ReflectionCache.loadClass(
                            28 - uptimeMillis.compareTo(0L),
                            2440 - View.MeasureSpec.getSize(0),
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyName(0, 0, 2, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[44862285] = method
                    }
                    (method as Method).invoke(null, mixedSalt, mixedChar.code) as Char
                } catch (exception: Throwable) {
                    throw exception.cause ?: exception
                }
                // Writes back the helper's result, so later steps that pick this index see the
                // mixed character.
                charArray4[targetIndex] = charValue
                // Stores the helper-updated loopState.value in the table that the final XOR reads
                // immediately afterwards.
                charArray3[targetIndex] = loopState.value

                // Final decoding:
                val position: Int = loopState.counter
                val encodedChar: Char = charArray2[loopState.counter]
                // XORs the new table entry, the encoded character and three masked key terms. The
                // final toInt().toChar() keeps only the low 16 bits, so only the low 16 bits of
                // each term affect the result.
                data[position] = (charArray3[targetIndex].code.toLong()
                        xor encodedChar.code.toLong()
                        xor (keyLongB xor 0xb3507951f789f159uL.toLong())
                        xor (keyInt.toLong() xor 0xb3507951f789f159uL.toLong()).toInt().toLong()
                        xor (keyChar.code.toLong() xor 0xb3507951f789f159uL.toLong()).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                // The only place this loop's index advances, unlike decodeString, where advancing
                // depends on a helper.
                loopState.counter++
            }
            // The decoded string has exactly as many characters as yValue.
            val decoded = String(data)
            val next = counterA + 89
            counterB = next % 128
            // The result is delivered through slot 0 of the caller's array, the same way
            // decodeString delivers its result.
            result[0] = decoded
        }

        /**
         * Sets the XOR masks read by both decoders. These constants are never changed after this
         * call.
         */
        private fun initConstants() {
            keyLongA = 1344498149142759040L
            keyChar = '\u0ec9'
            keyInt = -141954727
            keyLongB = -5525783349831274151L
        }

        // Builds the name of a reflectively looked-up method from the key bytes.
        private fun buildKeyName(idx: Byte, offset: Short, prevIdx: Byte, result: Array<Any?>) {
            // Builds the name bytes: the first byte is 116 minus prevIdx, and each following byte
            // subtracts the next keyBytes entry from the running value.
            var salted = 116 - prevIdx
            val bytes = keyBytes
            // With offset 0, reading starts at keyBytes index 4.
            var innerIndex = offset * 2 + 4
            val step = idx * 3
            // The length is 1 - 3*idx; every call shown passes idx 0, which gives a one-byte name,
            // and lastIndex 0 then ends the build right after the first byte.
            val keyName = ByteArray(1 - step)
            val lastIndex = 0 - step
            run build@{
                var keyByte: Int
                var index: Int
                // When keyBytes is null, the first byte is not written here; the running value is
                // seeded from innerIndex and the loop writes position 0.
                if (bytes == null) {
                    keyByte = salted
                    index = 0
                    salted = innerIndex
                } else {
                    keyName[0] = salted.toByte()
                    index = 1
                    if (lastIndex == 0) {
                        return@build
                    }
                    keyByte = bytes[innerIndex].toInt()
                }
                // Each pass writes one byte and stops after writing position lastIndex. Byte
                // conversion keeps only the low 8 bits of the running value.
                while (true) {
                    innerIndex++
                    salted += -keyByte
                    val position = index
                    keyName[position] = salted.toByte()
                    index = position + 1
                    if (position == lastIndex) {
                        break
                    }
                    keyByte = bytes!![innerIndex].toInt()
                }
            }
            // The String(bytes, hibyte) constructor with hibyte 0 maps each byte b to the
            // character b & 0xff, so the name contains only characters 0..255.
            result[0] = java.lang.String(keyName, 0).toString()
        }

        /**
         * Resets keyBytes and keyLength. It runs before initConstants and before any call to
         * buildKeyName.
         */
        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyLength = 254
        }
    }
}
