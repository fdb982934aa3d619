/*
 * CaptureData holds four nullable numbers and seven nullable texts and gives them value equality,
 * a key-value map form and a labelled string form. The map keys and string labels are not stored;
 * every call to toMap or toString rebuilds them with one of two decoding routines in the companion
 * object. Both routines change one character at a time through static methods found by reflection.
 * They cache each found method in DynamicLoader.methodCache under a fixed integer id, so the class
 * load and name lookup happen only on the first use of that id. The method names come from
 * buildLookupName, which reads keyBytes, so the companion's init block must have run before any
 * decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Immutable holder of eleven fields; equals and hashCode compare and combine all eleven in
 * constructor order.
 */
class CaptureData(
    val firstValue: Double?,
    val secondValue: Double?,
    val thirdValue: Double?,
    val fourthValue: Double?,
    val firstText: String?,
    val secondText: String?,
    val thirdText: String?,
    val fourthText: String?,
    val fifthText: String?,
    val sixthText: String?,
    val seventhText: String?
) {
    /**
     * Companion state is shared by every instance and every call to the decoders, and nothing here
     * changes xorKey or seedValue after they are initialised.
     */
    companion object {
        /**
         * Stays null until initKeys runs from the init block; decryptString dereferences it with
         * !!, so it must be set before any decode.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Mixed with a constant before it is handed to XorCursor.initChars, and passed unchanged
         * as the third argument to each reflective per-character call in decryptString.
         */
        private var xorKey: Long = -3411878618423818880L
        /**
         * Passed as the second argument to every reflective per-character call in
         * decryptTextWithShift.
         */
        private var seedValue: Int = -1870008641

        /**
         * Runs once when the companion is first initialised, before dispatch or any decoder can be
         * reached, so keyBytes is non-null from then on.
         */
        init {
            initKeys()
        }

        /** Returns the first or the third text of args[0], chosen by the given numbers. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // Only an expression value of exactly 1 selects firstText; e.g. first = second = third
            // = 0 gives 610 + (-1)*305 + (-1)*305 = 0, so thirdText is returned.
            val result: Any?
            if (first * 306 + 610 + second * 306 + ((first or second).inv() or (first or third).inv()) * 305 +
                ((first or third.inv()).inv() or second.inv()) * 305 != 1
            ) {
                // Any other value of the expression delegates to lookupThirdText.
                result = lookupThirdText(args)
            } else {
                // The cast throws if args[0] is null or not a CaptureData, and an empty args
                // throws before that.
                val data = args[0] as CaptureData
                result = data.firstText
            }
            return result
        }

        /**
         * Same cast rule as in dispatch: args[0] must be a non-null CaptureData.
         */
        private fun lookupThirdText(args: Array<Any?>): Any? {
            val data = args[0] as CaptureData
            return data.thirdText
        }

        private fun initKeys() {
            // Replacing null with a real array sends buildLookupName into its non-null branch and
            // lets the keyBytes!!.size read in decryptString succeed.
            keyBytes = byteArrayOf()
        }

        /** Decodes an obfuscated string and stores the result in out[0]. */
        private fun decryptString(source: String?, offset: Int, out: Array<Any?>) {
            val sourceChars = source?.toCharArray()
            // The cursor carries the loop state (index and offset) and is also handed to a
            // reflective method that moves it forward.
            val cursor = XorCursor()
            // The working array comes from XorCursor.initChars. This loop reads its first four
            // characters only as a rotating mask and drops them from the result.
            val chars = XorCursor.initChars(xorKey xor 0xC6DF1A4DD63D7407uL.toLong(), sourceChars, offset)
            // Decoding starts at 4 so that positions 0 to 3 stay intact as mask characters for
            // every later step.
            cursor.index = 4
            while (cursor.index < chars.size) {
                // Offset is the character's position within the decoded output and becomes the
                // second argument of the per-character method.
                cursor.offset = cursor.index - 4
                val index = cursor.index
                // Each character is XORed with mask character index % 4; e.g. index 6 is mixed
                // with chars[2] and index 9 with chars[1].
                val mixed = (chars[cursor.index].code xor chars[cursor.index % 4].code).toLong()
                val position = cursor.offset.toLong()
                val key = xorKey
                val decoded: Char = try {
                    // On a cache miss the class is loaded, a three-long static method is looked up
                    // by a generated name and stored, so later characters and later calls skip
                    // this block.
                    var method: Any? = DynamicLoader.methodCache.get(-1754741379)
                    if (method == null) {
                        val loaded = DynamicLoader.loadClass(
                            44 - KeyEvent.normalizeMetaState(0),
                            720 - View.MeasureSpec.getMode(0),
                            (android.os.Process.getGidForName("") + 1).toChar()
                        ) as Class<*>
                        val base: Byte = 0
                        val count: Byte = base
                        val name = arrayOfNulls<Any>(1)
                        // Base 0 with count 0 makes buildLookupName produce a one-byte name
                        // without reading keyBytes.
                        buildLookupName(base, count.toShort(), count.toShort(), name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        DynamicLoader.methodCache.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, mixed, position, key) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exceptions in InvocationTargetException, so
                    // rethrowing the cause shows callers the original failure; a throwable with no
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
                // The decoded character overwrites its own slot, so later mask reads at index % 4
                // still see the untouched first four characters.
                chars[index] = decoded
                // No line in this loop changes cursor.index, so the loop only moves forward and
                // ends through this reflective call on the cursor.
                try {
                    var method: Any? = DynamicLoader.methodCache.get(1104599672)
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val classId = 28 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                        val classOffset = Drawable.resolveOpacity(0, 0) + 2277
                        val otherLength = PointF.length(0.0f, 0.0f)
                        val loaded = DynamicLoader.loadClass(
                            classId,
                            classOffset,
                            (if (otherLength > 0.0f) 1 else if (otherLength == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        // The name's base byte follows the length of keyBytes, and its byte count
                        // is four less than that base.
                        val base = keyBytes!!.size.toByte()
                        val count = (base - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildLookupName(base, count.toShort(), count.toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(1104599672, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The output leaves out the four mask characters, so it is four characters shorter
            // than the working array.
            out[0] = String(chars, 4, chars.size - 4)
        }

        /** Decodes an obfuscated string, optionally rotated and reversed, and stores the result in out[0]. */
        private fun decryptTextWithShift(
            shift: Int,
            source: String?,
            offset: Int,
            reverse: Boolean,
            length: Int,
            out: Array<Any?>
        ) {
            // A null source only fails once the loop reads sourceChars!!, and that read happens
            // only when length is positive.
            val sourceChars = source?.toCharArray()
            val cursor = ShiftCursor()
            // The output length comes from the length argument, not from the source, so the source
            // needs at least length characters or the read throws.
            var chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                cursor.current = sourceChars!![cursor.index].code
                // The source code point is shifted by offset first; e.g. offset 290 and a source
                // code of 10 give 300, which the reflective call then decodes with seedValue.
                chars[cursor.index] = (offset + cursor.current).toChar()
                val index = cursor.index
                val encoded = chars[index]
                val seed = seedValue
                val decoded: Char = try {
                    var method: Any? = DynamicLoader.methodCache.get(-636811389)
                    if (method == null) {
                        val loaded = DynamicLoader.loadClass(
                            27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            Color.green(0) + 2578,
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        val base: Byte = 5
                        val count = (base - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // Base 5 with a count of 0 builds a one-byte name and reads no keyBytes.
                        buildLookupName(base, count.toShort(), count.toShort(), name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        DynamicLoader.methodCache.put(-636811389, method)
                    }
                    (method as Method).invoke(null, encoded.code, seed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                chars[index] = decoded
                // As in decryptString, cursor.index moves forward only through this reflective
                // call, so the loop depends on it to end.
                try {
                    var method: Any? = DynamicLoader.methodCache.get(698798718)
                    if (method == null) {
                        val loaded = DynamicLoader.loadClass(
                            TextUtils.indexOf("", '0') + 45,
                            (ViewConfiguration.getScrollBarSize() shr 8) + 1271,
                            Color.alpha(0).toChar()
                        ) as Class<*>
                        val count: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        // Ids 698798718 here and in the reversal loop share one cache slot, so
                        // whichever path loads first supplies the method for both.
                        buildLookupName(6.toByte(), count.toShort(), count.toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(698798718, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This is a left rotation by shift. For "abcde" with shift 2, "ab" is copied to the
            // tail and "cde" to the front, giving "cdeab". A shift larger than length makes
            // arraycopy throw, and a shift of zero or less skips rotation.
            if (shift > 0) {
                cursor.shift = shift
                val rotated = CharArray(length)
                // The copy is needed because both arraycopy calls write into chars while reading
                // the pre-rotation order.
                System.arraycopy(chars, 0, rotated, 0, length)
                System.arraycopy(rotated, 0, chars, length - cursor.shift, cursor.shift)
                System.arraycopy(rotated, cursor.shift, chars, 0, length - cursor.shift)
            }
            // Reversal happens after rotation, so "cdeab" becomes "baedc"; doing these in the
            // other order would give a different string.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                // Loop progress again relies on the reflective cursor method, because the body
                // itself never changes cursor.index.
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    try {
                        var method: Any? = DynamicLoader.methodCache.get(698798718)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loaded = DynamicLoader.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 43,
                                1270 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                            ) as Class<*>
                            val count: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildLookupName(6.toByte(), count.toShort(), count.toShort(), name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DynamicLoader.methodCache.put(698798718, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = reversed
            }
            // The string is built from the final rotated and, if asked, reversed array.
            out[0] = String(chars)
        }

        /** Builds a reflective member name from [keyBytes] and stores it in out[0]. */
        private fun buildLookupName(base: Byte, count: Short, start: Short, out: Array<Any?>) {
            val source = keyBytes
            var value = base + 102
            val last = count * 4
            var position = start * 4 + 4
            val bytes = ByteArray(last + 1)
            var index: Int
            // With no key source, the first value becomes the starting position minus (base +
            // 102), and reading starts one entry later.
            if (source == null) {
                val previous = position
                position++
                value = -value + previous
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps only the low eight bits, so a running value outside the byte range
                // wraps around.
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name is as long
                    // as the byte array.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // keyBytes is read only when more bytes are still needed, so a count of 0 returns
                // after one byte without touching it.
                val step = source!![position]
                position++
                value = -step + value
                index = next
            }
        }
    }

    /**
     * Builds ten entries, keyed by freshly decoded strings, in this order: secondValue,
     * firstValue, five texts, fourthValue, seventhText. thirdValue gets no entry.
     */
    fun toMap(): Map<String, Any?> {
        val pairs = ArrayList<Pair<String, Any?>>(10)

        val threadTime = SystemClock.currentThreadTimeMillis()
        // Offset is 1 for a positive thread time, 0 for exactly -1 and -1 below that.
        val secondValueOffset = if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1
        val secondValueKey = arrayOfNulls<Any>(1)
        decryptString("", secondValueOffset, secondValueKey)
        // Interning makes keys with equal text share one String instance across calls.
        pairs.add((secondValueKey[0] as String).intern() to secondValue)

        val firstValueOffset = 1 - View.getDefaultSize(0, 0)
        val firstValueKey = arrayOfNulls<Any>(1)
        decryptString("", firstValueOffset, firstValueKey)
        pairs.add((firstValueKey[0] as String).intern() to firstValue)

        val firstTextOffset = KeyEvent.keyCodeFromString("") + 1
        val firstTextKey = arrayOfNulls<Any>(1)
        decryptString("", firstTextOffset, firstTextKey)
        pairs.add((firstTextKey[0] as String).intern() to firstText)

        val secondTextOffset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1
        val secondTextKey = arrayOfNulls<Any>(1)
        decryptString("", secondTextOffset, secondTextKey)
        pairs.add((secondTextKey[0] as String).intern() to secondText)

        val thirdTextOffset = -TextUtils.indexOf("", '0')
        val thirdTextKey = arrayOfNulls<Any>(1)
        decryptString("", thirdTextOffset, thirdTextKey)
        pairs.add((thirdTextKey[0] as String).intern() to thirdText)

        val fourthTextOffset = -TextUtils.lastIndexOf("", '0')
        val fourthTextKey = arrayOfNulls<Any>(1)
        decryptString("", fourthTextOffset, fourthTextKey)
        pairs.add((fourthTextKey[0] as String).intern() to fourthText)

        // This key uses the shift-and-reverse decoder, with shift, offset and length built from
        // platform calls that take fixed arguments.
        val fifthTextShift = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 6
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val fifthTextOffset = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 290
        val fifthTextLength = 7 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val fifthTextKey = arrayOfNulls<Any>(1)
        decryptTextWithShift(fifthTextShift, "", fifthTextOffset, true, fifthTextLength, fifthTextKey)
        pairs.add((fifthTextKey[0] as String).intern() to fifthText)

        val complexFloat = TypedValue.complexToFloat(0)
        val sixthTextOffset = (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1) + 1
        val sixthTextKey = arrayOfNulls<Any>(1)
        decryptString("", sixthTextOffset, sixthTextKey)
        pairs.add((sixthTextKey[0] as String).intern() to sixthText)

        val fourthValueShift = TextUtils.lastIndexOf("", '0', 0) + 10
        val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val fourthValueOffset = (if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1) + 293
        // Color.rgb(0, 0, 0) is opaque black, -16777216 as an Int, so the length works out to 9.
        val fourthValueLength = -16777207 - Color.rgb(0, 0, 0)
        val fourthValueKey = arrayOfNulls<Any>(1)
        decryptTextWithShift(fourthValueShift, "", fourthValueOffset, true, fourthValueLength, fourthValueKey)
        pairs.add((fourthValueKey[0] as String).intern() to fourthValue)

        val seventhTextOffset = 1 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val seventhTextKey = arrayOfNulls<Any>(1)
        decryptString("", seventhTextOffset, seventhTextKey)
        pairs.add((seventhTextKey[0] as String).intern() to seventhText)

        // List-to-map conversion keeps insertion order, and if two keys decode to the same text,
        // the later pair replaces the earlier one.
        return pairs.toMap()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureData) {
            return false
        }
        // Casting to Any? makes the comparison use Double.equals, so NaN equals NaN and 0.0
        // differs from -0.0, which matches Double.hashCode.
        if ((firstValue as Any?) != (other.firstValue as Any?)) {
            return false
        }
        if ((secondValue as Any?) != (other.secondValue as Any?)) {
            return false
        }
        if ((thirdValue as Any?) != (other.thirdValue as Any?)) {
            return false
        }
        if ((fourthValue as Any?) != (other.fourthValue as Any?)) {
            return false
        }
        // String fields compare by content, and two nulls count as equal.
        if (firstText != other.firstText) {
            return false
        }
        if (secondText != other.secondText) {
            return false
        }
        if (thirdText != other.thirdText) {
            return false
        }
        if (fourthText != other.fourthText) {
            return false
        }
        if (fifthText != other.fifthText) {
            return false
        }
        if (sixthText != other.sixthText) {
            return false
        }
        if (seventhText != other.seventhText) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with multiplier 31 and null counts as 0; e.g. an instance with
        // every field null hashes to 0.
        var result = firstValue?.hashCode() ?: 0
        result = result * 31 + (secondValue?.hashCode() ?: 0)
        result = result * 31 + (thirdValue?.hashCode() ?: 0)
        result = result * 31 + (fourthValue?.hashCode() ?: 0)
        result = result * 31 + (firstText?.hashCode() ?: 0)
        result = result * 31 + (secondText?.hashCode() ?: 0)
        result = result * 31 + (thirdText?.hashCode() ?: 0)
        result = result * 31 + (fourthText?.hashCode() ?: 0)
        result = result * 31 + (fifthText?.hashCode() ?: 0)
        result = result * 31 + (sixthText?.hashCode() ?: 0)
        result = result * 31 + (seventhText?.hashCode() ?: 0)
        return result
    }

    /**
     * Appends eleven decoded labels, each followed by its field, in constructor order, and closes
     * with ')'.
     */
    override fun toString(): String {
        val builder = StringBuilder()

        val firstValueOffset = KeyEvent.normalizeMetaState(0) + 1
        val firstValueLabel = arrayOfNulls<Any>(1)
        decryptString("", firstValueOffset, firstValueLabel)
        builder.append((firstValueLabel[0] as String).intern()).append(firstValue)

        // Unlike most labels, this one is rotated but not reversed (reverse = false).
        val secondValueShift = 6 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val secondValueOffset = TextUtils.getTrimmedLength("") + 261
        val secondValueLength = (ViewConfiguration.getPressedStateDuration() shr 16) + 6
        val secondValueLabel = arrayOfNulls<Any>(1)
        decryptTextWithShift(secondValueShift, "", secondValueOffset, false, secondValueLength, secondValueLabel)
        builder.append((secondValueLabel[0] as String).intern()).append(secondValue)

        val thirdValueOffset = (ViewConfiguration.getEdgeSlop() shr 16) + 1
        val thirdValueLabel = arrayOfNulls<Any>(1)
        decryptString("", thirdValueOffset, thirdValueLabel)
        builder.append((thirdValueLabel[0] as String).intern()).append(thirdValue)

        val fourthValueShift = View.MeasureSpec.makeMeasureSpec(0, 0) + 3
        val fourthValueOffset = TextUtils.getCapsMode("", 0, 0) + 277
        val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val fourthValueLength = 12 - (if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1)
        val fourthValueLabel = arrayOfNulls<Any>(1)
        decryptTextWithShift(fourthValueShift, "", fourthValueOffset, true, fourthValueLength, fourthValueLabel)
        builder.append((fourthValueLabel[0] as String).intern()).append(fourthValue)

        val firstTextOffset = 1 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val firstTextLabel = arrayOfNulls<Any>(1)
        decryptString("", firstTextOffset, firstTextLabel)
        builder.append((firstTextLabel[0] as String).intern()).append(firstText)

        // The second text label also skips reversal, while the remaining shift-decoded labels
        // below are reversed.
        val secondTextShift = Gravity.getAbsoluteGravity(0, 0) + 5
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val secondTextOffset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 255
        val secondTextLength = 5 - KeyEvent.getDeadChar(0, 0)
        val secondTextLabel = arrayOfNulls<Any>(1)
        decryptTextWithShift(secondTextShift, "", secondTextOffset, false, secondTextLength, secondTextLabel)
        builder.append((secondTextLabel[0] as String).intern()).append(secondText)

        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val thirdTextOffset =
            1 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
        val thirdTextLabel = arrayOfNulls<Any>(1)
        decryptString("", thirdTextOffset, thirdTextLabel)
        builder.append((thirdTextLabel[0] as String).intern()).append(thirdText)

        val fourthTextShift = 10 - Color.red(0)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val fourthTextOffset = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 276
        val fourthTextLength = View.MeasureSpec.getSize(0) + 13
        val fourthTextLabel = arrayOfNulls<Any>(1)
        decryptTextWithShift(fourthTextShift, "", fourthTextOffset, true, fourthTextLength, fourthTextLabel)
        builder.append((fourthTextLabel[0] as String).intern()).append(fourthText)

        val fifthTextShift = 4 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val fifthTextOffset = android.os.Process.getGidForName("") + 273
        val fifthTextLength = 9 - KeyEvent.getModifierMetaStateMask().toByte()
        val fifthTextLabel = arrayOfNulls<Any>(1)
        decryptTextWithShift(fifthTextShift, "", fifthTextOffset, true, fifthTextLength, fifthTextLabel)
        builder.append((fifthTextLabel[0] as String).intern()).append(fifthText)

        val sixthTextShift = 7 - ExpandableListView.getPackedPositionGroup(0L)
        val sixthTextOffset = (ViewConfiguration.getTapTimeout() shr 16) + 269
        val length = PointF.length(0.0f, 0.0f)
        val sixthTextLength = 10 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
        val sixthTextLabel = arrayOfNulls<Any>(1)
        decryptTextWithShift(sixthTextShift, "", sixthTextOffset, true, sixthTextLength, sixthTextLabel)
        builder.append((sixthTextLabel[0] as String).intern()).append(sixthText)

        // Adding 16777218 to opaque black (-16777216) gives a shift of 2.
        val seventhTextShift = Color.rgb(0, 0, 0) + 16777218
        val seventhTextOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 264
        val seventhTextLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 7
        val seventhTextLabel = arrayOfNulls<Any>(1)
        decryptTextWithShift(seventhTextShift, "", seventhTextOffset, true, seventhTextLength, seventhTextLabel)
        // The closing parenthesis is appended only after the last field.
        builder.append((seventhTextLabel[0] as String).intern()).append(seventhText).append(')')

        return builder.toString()
    }
}
