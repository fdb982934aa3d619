/*
 * Holds eighteen nullable capture values and gives them value equality, a matching hash and a
 * labelled text form. equals and hashCode visit the fields in the same order, and every field that
 * equals compares also feeds the hash. toString builds a label for each field through one of two
 * companion decoders, decryptWithKey or decryptIndexed, which write their result into a
 * one-element array, and then appends the field value. Both decoders share the companion's keys
 * and tables, and they resolve helper methods through ReflectionCache. Each resolved Method is
 * stored under an integer key, so later calls with the same key skip the class load and method
 * lookup.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Plain value holder with every constructor property nullable; valueA and valueB are private, so
 * they are visible only inside this class, yet they still take part in equals, hashCode and
 * toString.
 */
class CaptureDetails(
    val keyHolder: KeyHolder?,
    val textA: String?,
    val textB: String?,
    val textC: String?,
    val textD: String?,
    private val valueA: Double?,
    private val valueB: Double?,
    val decoderA: DecoderInfo?,
    val decoderB: DecoderStatus?,
    val textE: String?,
    val flag: Boolean?,
    val decoderC: DecoderSettings?,
    val number: Long?,
    val textF: String?,
    val decoderD: DecoderOutput?,
    val decoderE: DecoderOptions?,
    val items: List<CaptureItem>?,
    val listener: CaptureListener?
) {
    /**
     * Checks each field in declaration order and returns false at the first one that differs;
     * Kotlin == treats two nulls as equal and null against non-null as different, and items is
     * compared through List.equals, meaning same elements in the same order.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> {
                return true
            }

            other !is CaptureDetails -> {
                return false
            }

            keyHolder != other.keyHolder -> {
                return false
            }

            textA != other.textA -> {
                return false
            }

            textB != other.textB -> {
                return false
            }

            textC != other.textC -> {
                return false
            }

            textD != other.textD -> {
                return false
            }

            // compared as objects, not as IEEE numbers
            (valueA as Any?) != (other.valueA as Any?) -> {
                // Going through the boxed Double.equals means two NaN values match while 0.0 and
                // -0.0 do not, which keeps this test consistent with the Double.hashCode used for
                // these fields in hashCode.
                return false
            }

            (valueB as Any?) != (other.valueB as Any?) -> {
                return false
            }

            decoderA != other.decoderA -> {
                return false
            }

            decoderB != other.decoderB -> {
                return false
            }

            textE != other.textE -> {
                return false
            }

            flag != other.flag -> {
                return false
            }

            decoderC != other.decoderC -> {
                return false
            }

            number != other.number -> {
                return false
            }

            textF != other.textF -> {
                return false
            }

            decoderD != other.decoderD -> {
                return false
            }

            decoderE != other.decoderE -> {
                return false
            }

            items != other.items -> {
                return false
            }

            listener != other.listener -> {
                return false
            }

        }
        // Reaching this point means no field differed.
        return true
    }

    /**
     * Folds the fields with the usual multiply-by-31 pattern, with each null counting as 0 and Int
     * overflow simply wrapping; for example, if only textA is non-null with hash h, the result is
     * h times 31 to the sixteenth power, truncated to 32 bits, because sixteen fields follow
     * textA.
     */
    override fun hashCode(): Int {
        var result = keyHolder?.hashCode() ?: 0
        result *= 31
        result += textA?.hashCode() ?: 0
        result *= 31
        result += textB?.hashCode() ?: 0
        result *= 31
        result += textC?.hashCode() ?: 0
        result *= 31
        result += textD?.hashCode() ?: 0
        result *= 31
        result += valueA?.hashCode() ?: 0
        result *= 31
        result += valueB?.hashCode() ?: 0
        result *= 31
        result += decoderA?.hashCode() ?: 0
        result *= 31
        result += decoderB?.hashCode() ?: 0
        result *= 31
        result += textE?.hashCode() ?: 0
        result *= 31
        // hashCode on a nullable Boolean uses the Any? extension, which gives 0 for null, the same
        // as the ?: 0 form used elsewhere.
        result += flag.hashCode()
        result *= 31
        result += decoderC?.hashCode() ?: 0
        result *= 31
        result += number?.hashCode() ?: 0
        result *= 31
        result += textF?.hashCode() ?: 0
        result *= 31
        result += decoderD?.hashCode() ?: 0
        result *= 31
        result += decoderE?.hashCode() ?: 0
        result *= 31
        result += items?.hashCode() ?: 0
        result *= 31
        // Same nullable hashCode extension as for flag, so a null listener adds 0.
        result += listener.hashCode()
        return result
    }

    /**
     * For each field, works out decoder arguments from platform calls on zero or empty input,
     * decodes the label into a one-element array, interns it and appends it followed by the field
     * value, and finishes with a closing parenthesis. The helper lookups inside the decoders can
     * throw, and any such exception escapes from toString.
     */
    override fun toString(): String {
        val builder = StringBuilder()

        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // elapsedRealtimeNanos counts up from boot and is positive on a running device, so
        // compareTo gives 1 and the offset works out to 0.
        val keyHolderOffset = elapsedRealtimeNanos.compareTo(0L) - 1
        val keyHolderLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", keyHolderOffset, keyHolderLabel)
        // The cast needs the decoder to have stored a String in slot 0; both decoders do this as
        // their last step, and intern returns the pooled instance of that text.
        builder.append((keyHolderLabel[0] as String).intern()).append(keyHolder)

        val textALabel = arrayOfNulls<Any>(1)
        // Arguments are mask, start index, length input, table input and addend, in that order;
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216 as an Int, so the
        // mask here works out to 0.
        decryptIndexed(
            (-16777216 - Color.rgb(0, 0, 0)).toByte(),
            -943913503 + (ViewConfiguration.getLongPressTimeout() shr 16),
            (android.os.Process.myPid() shr 22) - 49,
            -479696759 - TextUtils.lastIndexOf("", '0', 0),
            (-1 - MotionEvent.axisFromString("")).toShort(),
            textALabel
        )
        builder.append((textALabel[0] as String).intern()).append(textA)

        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        // The mask depends only on the sign of the process CPU time: it is 0 when that time is
        // positive and 1 when it is zero.
        val textBMask = (1 - elapsedCpuTime.compareTo(0L)).toByte()
        val textBStart = View.combineMeasuredStates(0, 0) - 943913491
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val textBLength = packedPositionForChild.compareTo(0L) - 48
        val textBTable = -479696758 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val textBAddend = (ViewConfiguration.getLongPressTimeout() shr 16).toShort()
        val textBLabel = arrayOfNulls<Any>(1)
        decryptIndexed(textBMask, textBStart, textBLength, textBTable, textBAddend, textBLabel)
        builder.append((textBLabel[0] as String).intern()).append(textB)

        val textCMask = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toByte()
        val textCStart = TextUtils.getOffsetBefore("", 0) - 943913482
        val textCLength = -49 - Color.blue(0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Inline sign test giving 1, 0 or -1, so the table input lands within one of -479696759.
        val textCTable = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 479696759
        val textCAddend = (-1 - TextUtils.indexOf("", '0', 0, 0)).toShort()
        val textCLabel = arrayOfNulls<Any>(1)
        decryptIndexed(textCMask, textCStart, textCLength, textCTable, textCAddend, textCLabel)
        builder.append((textCLabel[0] as String).intern()).append(textC)

        // indexOf of any character in an empty string is -1, so this offset works out to 0.
        val textDOffset = -1 - TextUtils.indexOf("", '0')
        val textDLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", textDOffset, textDLabel)
        builder.append((textDLabel[0] as String).intern()).append(textD)

        val valueAOffset = -1 - TextUtils.lastIndexOf("", '0', 0)
        val valueALabel = arrayOfNulls<Any>(1)
        decryptWithKey("", valueAOffset, valueALabel)
        builder.append((valueALabel[0] as String).intern()).append(valueA)

        val valueBOffset = -1 - TextUtils.indexOf("", '0', 0)
        val valueBLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", valueBOffset, valueBLabel)
        builder.append((valueBLabel[0] as String).intern()).append(valueB)

        // The thread id shifted right by 22 gives 0 for any id below 2 to the 22nd power.
        val decoderAMask = (android.os.Process.myTid() shr 22).toByte()
        val pointLength = PointF.length(0.0f, 0.0f)
        val decoderAStart = -943913467 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val decoderALength = -49 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val elapsedRealtimeNanosAgain = SystemClock.elapsedRealtimeNanos()
        val decoderATable = -479696757 - elapsedRealtimeNanosAgain.compareTo(0L)
        val fractionAgain = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of 0 is 0.0, so this sign test gives an addend of 0.
        val decoderAAddend = (if (fractionAgain > 0.0f) 1 else if (fractionAgain == 0.0f) 0 else -1).toShort()
        val decoderALabel = arrayOfNulls<Any>(1)
        decryptIndexed(decoderAMask, decoderAStart, decoderALength, decoderATable, decoderAAddend, decoderALabel)
        builder.append((decoderALabel[0] as String).intern()).append(decoderA)

        val decoderBMask = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toByte()
        val decoderBStart = -943913455 - KeyEvent.getModifierMetaStateMask().toByte()
        val decoderBLength = -49 - View.combineMeasuredStates(0, 0)
        val elapsedCpuTimeAgain = android.os.Process.getElapsedCpuTime()
        val decoderBTable = elapsedCpuTimeAgain.compareTo(0L) - 479696759
        val decoderBAddend = View.MeasureSpec.makeMeasureSpec(0, 0).toShort()
        val decoderBLabel = arrayOfNulls<Any>(1)
        decryptIndexed(decoderBMask, decoderBStart, decoderBLength, decoderBTable, decoderBAddend, decoderBLabel)
        builder.append((decoderBLabel[0] as String).intern()).append(decoderB)

        val textEMask = Color.alpha(0).toByte()
        val pointLengthAgain = PointF.length(0.0f, 0.0f)
        val textEStart = (if (pointLengthAgain > 0.0f) 1 else if (pointLengthAgain == 0.0f) 0 else -1) - 943913446
        val textELength = -49 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val textETable = globalActionKeyTimeout.compareTo(0L) - 479696759
        val textEAddend = Color.red(0).toShort()
        val textELabel = arrayOfNulls<Any>(1)
        decryptIndexed(textEMask, textEStart, textELength, textETable, textEAddend, textELabel)
        builder.append((textELabel[0] as String).intern()).append(textE)

        // resolveOpacity returns its first argument when both arguments are equal, so the offset
        // here is 0.
        val flagOffset = Drawable.resolveOpacity(0, 0)
        val flagLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", flagOffset, flagLabel)
        builder.append((flagLabel[0] as String).intern()).append(flag)

        val decoderCOffset = KeyEvent.getModifierMetaStateMask().toByte() + 1
        val decoderCLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", decoderCOffset, decoderCLabel)
        // Appending the label and then the value in two separate calls gives the same text as the
        // chained form used for the other fields.
        builder.append((decoderCLabel[0] as String).intern())
        builder.append(decoderC)

        val numberOffset = ViewConfiguration.getTouchSlop() shr 8
        val numberLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", numberOffset, numberLabel)
        builder.append((numberLabel[0] as String).intern()).append(number)

        val textFOffset = android.os.Process.myPid() shr 22
        val textFLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", textFOffset, textFLabel)
        builder.append((textFLabel[0] as String).intern()).append(textF)

        val decoderDOffset = ViewConfiguration.getTouchSlop() shr 8
        val decoderDLabel = arrayOfNulls<Any>(1)
        decryptWithKey("", decoderDOffset, decoderDLabel)
        builder.append((decoderDLabel[0] as String).intern()).append(decoderD)

        val decoderEOffset = ViewConfiguration.getFadingEdgeLength() shr 16
        val decoderELabel = arrayOfNulls<Any>(1)
        decryptWithKey("", decoderEOffset, decoderELabel)
        builder.append((decoderELabel[0] as String).intern()).append(decoderE)

        val itemsMask = (ViewConfiguration.getTouchSlop() shr 8).toByte()
        val itemsStart = -943913428 - View.combineMeasuredStates(0, 0)
        val elapsedRealtimeNanosLast = SystemClock.elapsedRealtimeNanos()
        val itemsLength = elapsedRealtimeNanosLast.compareTo(0L) - 50
        val itemsTable = TextUtils.lastIndexOf("", '0', 0) - 479696757
        val itemsAddend = View.MeasureSpec.getMode(0).toShort()
        val itemsLabel = arrayOfNulls<Any>(1)
        decryptIndexed(itemsMask, itemsStart, itemsLength, itemsTable, itemsAddend, itemsLabel)
        builder.append((itemsLabel[0] as String).intern()).append(items)

        val listenerMask = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toByte()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val listenerStart = packedPositionForGroup.compareTo(0L) - 943913417
        val listenerLength = -1 - AndroidCharacter.getMirror('0').code
        val listenerTable = (KeyEvent.getMaxKeyCode() shr 16) - 479696758
        val listenerAddend = TextUtils.indexOf("", "", 0, 0).toShort()
        val listenerLabel = arrayOfNulls<Any>(1)
        decryptIndexed(listenerMask, listenerStart, listenerLength, listenerTable, listenerAddend, listenerLabel)
        // The listener value is followed by a closing parenthesis, which ends the text.
        builder.append((listenerLabel[0] as String).intern()).append(listener).append(')')

        return builder.toString()
    }

    companion object {
        /**
         * Bytes read by decodeName to build helper method names; decodeName dereferences them with
         * !!, so a null here would throw once more than one character is needed.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Fallback source table for decryptIndexed, read only when byteTable is null.
         */
        private val shortTable: ShortArray? = null
        /**
         * Key for decryptWithKey; it is XORed with a second constant before prepare runs and is
         * also passed unchanged to the per-character helper.
         */
        private val stringKey = -4577315767875514659L
        /**
         * Passed as the seed to the helper that produces the first character in decryptIndexed.
         */
        private val tableSeed = -1535836257
        /**
         * Combined with each length input by a reflected helper, and also unmasked directly when a
         * length is read from a table.
         */
        private val lengthKey = -1193056243
        /**
         * Combined with the start index by a reflected helper, and also unmasked directly to shift
         * indexes into shortTable and the starting walk position.
         */
        private val offsetKey = -2136894942
        /**
         * Primary source table for decryptIndexed; its being non-null is what selects byte reads
         * over shortTable reads.
         */
        private val byteTable: ByteArray? = byteArrayOf()

        // Decodes a label whose characters are mixed with a key through reflected helper methods.
        private fun decryptWithKey(encoded: String?, offset: Int, out: Array<Any?>) {
            // A null encoded string gives null chars here; prepare receives that value as it is.
            val chars = encoded?.toCharArray()
            val state = CipherState()
            // -0x3920e5b229c28bf9L is the signed form of 0xc6df1a4dd63d7407
            val decoded = CipherState.prepare(stringKey xor -0x3920e5b229c28bf9L, chars, offset)
            // Decoding starts after the four key characters; state.offset always stays position
            // minus 4, which is the zero-based index within the output.
            state.position = 4
            while (state.position < decoded.size) {
                state.offset = state.position - 4
                // The index is saved before the helper calls so that the decoded character is
                // written back into the same slot it was read from.
                val position = state.position
                // Each label character is first XORed with key character position mod 4; for
                // example, position 5 is mixed with entry 1, and position 8 with entry 0.
                val mixed = (decoded[state.position].code xor decoded[state.position % 4].code).toLong()
                val step = state.offset.toLong()
                val key = stringKey
                val decodedChar = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = key
                    args[1] = step
                    args[0] = mixed
                    // On a cache miss, the class is loaded through ReflectionCache, the method
                    // name comes from decodeName, and the Method taking three longs is stored
                    // under the same key, so the lookup runs only on the first miss.
                    var method = ReflectionCache.methods.get(-1754741379)
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            44 - TextUtils.getCapsMode("", 0, 0),
                            KeyEvent.keyCodeFromString("") + 720,
                            View.resolveSizeAndState(0, 0, 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameLength = nameBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toInt(), nameLength.toInt(), name)
                        method = target.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the helper's own exception, and the original
                    // is rethrown when there is no cause.
                    throw e.cause ?: e
                }
                decoded[position] = decodedChar
                // This loop never increments state.position itself; this second helper, which
                // receives state in both arguments, has to advance it for the loop to reach
                // decoded.size.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectionCache.methods.get(1104599672)
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            TextUtils.getTrimmedLength("") + 28,
                            (android.os.Process.myPid() shr 22) + 2277,
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val same: Byte = zero
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), same.toInt(), same.toInt(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1104599672, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four key characters are dropped, so a decoded array of size 7 gives a
            // 3-character label, and one of size 4 gives an empty label.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Decodes a label by walking backwards through the byte or short table.
        private fun decryptIndexed(
            xorMask: Byte,
            startIndex: Int,
            lengthInput: Int,
            tableInput: Int,
            addend: Short,
            out: Array<Any?>
        ) {
            // DecodeState carries the walk index, the count of characters produced, and the
            // current and previous characters between steps.
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            // A reflected helper combines lengthInput with lengthKey; a result of -1 means the
            // real length is stored in one of the tables.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKeyValue
                args[0] = lengthInput
                // This cache key is shared with the index lookup below, so whichever call resolves
                // first fixes the Method used by both.
                var method = ReflectionCache.methods.get(-788997336)
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val target = ReflectionCache.loadClass(
                        56 - elapsedRealtime.compareTo(0L),
                        1037 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (TextUtils.indexOf("", '0', 0) + 1).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val same: Byte = zero
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), same.toInt(), (same + 1).toByte().toInt(), name)
                    method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(-788997336, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // lengthFromTable is 1 or 0; besides choosing the branch, it is added to the starting
            // index later on.
            val lengthFromTable = if (length == -1) 1 else 0
            if (lengthFromTable != 0) {
                // Each byte of byteTable is passed through a helper into a fresh array, while
                // byteTable itself is left unchanged; the branch below tests only whether table is
                // null.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val mapped = ByteArray(size)
                    for (index in 0 until size) {
                        val value = table[index]
                        val mappedValue = try {
                            val args = arrayOf<Any?>(value.toInt())
                            var method = ReflectionCache.methods.get(1731179746)
                            if (method == null) {
                                val target = ReflectionCache.loadClass(
                                    28 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    2688 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    Color.green(0).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val same: Byte = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), same.toInt(), (same + 2).toByte().toInt(), name)
                                method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1731179746, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedValue
                    }
                    table = mapped
                }
                // With byteTable present, the length is read at a helper-computed index; otherwise
                // it is read from shortTable at startIndex shifted by the unmasked offsetKey.
                if (table != null) {
                    val source = byteTable
                    val offsetKeyValue = offsetKey
                    val tableIndex = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetKeyValue
                        args[0] = startIndex
                        var method = ReflectionCache.methods.get(-788997336)
                        if (method == null) {
                            val classIndex = 55 - KeyEvent.normalizeMetaState(0)
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val target = ReflectionCache.loadClass(
                                classIndex,
                                1038 - globalActionKeyTimeout.compareTo(0L),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val same: Byte = zero
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), same.toInt(), (same + 1).toByte().toInt(), name)
                            method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-788997336, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // toInt keeps the low 32 bits of the mask and toByte keeps the low 8, so the
                    // table byte is unmasked with the low byte of the constant; the sum is then
                    // cut back to a byte, limiting a table length to -128..127.
                    length = ((source!![tableIndex].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte() +
                            (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![startIndex + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()]
                        .toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort() +
                            (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding entirely, so the label becomes an empty
            // string.
            if (length > 0) {
                // Starting index for a backwards walk: startIndex plus length minus 2 plus the
                // unmasked offsetKey, plus 1 more when the length came from a table.
                state.index = startIndex + length - 2 + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt() +
                        lengthFromTable
                val seed = tableSeed
                // The helper receives state, tableInput, tableSeed and builder and returns the
                // builder; it must set state.current, since that character is appended right after
                // the call.
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = seed
                    args[1] = tableInput
                    args[0] = state
                    var method = ReflectionCache.methods.get(-1387297828)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val target = ReflectionCache.loadClass(
                            elapsedRealtimeNanos.compareTo(0L) + 27,
                            3030 - currentThreadTimeMillis.compareTo(-1L),
                            (Color.green(0) + 32616).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val same: Byte = zero
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), same.toInt(), (same + 3).toByte().toInt(), name)
                        method = target.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methods.put(-1387297828, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                // As above, the XORed copy only serves the null test that sets hasTable; the reads
                // in the loop use byteTable directly.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val mapped = ByteArray(size)
                    for (index in 0 until size) {
                        mapped[index] = (table[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                    }
                    table = mapped
                }
                val hasTable = if (table != null) 1 else 0
                state.count = 1
                // Produces the remaining length minus 1 characters, so the label holds length
                // characters in total.
                while (state.count < length) {
                    if (hasTable != 0) {
                        // Reads at the current index and then moves one entry back, so the table
                        // is consumed from high indexes to low.
                        val value = (byteTable!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                        // Each character is the previous one plus (value + addend, cut to a byte)
                        // XOR mask; for example, previous 'A' (65), value + addend of 3 and mask 0
                        // give 'D' (68).
                        state.current = (state.previous.code + ((value + addend).toByte().toInt() xor xorMask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                        // Same step as the byte path, but the sum is cut to a Short, so table
                        // deltas can exceed the byte range.
                        state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorMask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds the name of a reflected helper method from the name bytes.
        private fun decodeName(start: Short, half: Int, shift: Int, out: Array<Any?>) {
            // The result array has length 1 minus twice half, so half must be zero or negative;
            // when half is 0, as at every call here, the loop ends after the first write and the
            // name is one character whose code is 106 minus shift.
            var current = 106 - shift
            val source = nameBytes
            var sourceIndex = 3 - start * 3
            val doubled = half * 2
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position = -1
            // With no source, current is reset; with half 0 the loop returns before reading
            // source, so the null source is never dereferenced in that case.
            if (source == null) {
                position = -1
                current = -sourceIndex + last
            }
            while (true) {
                position++
                result[position] = current.toByte()
                sourceIndex++
                if (position == last) {
                    // The hibyte constructor turns each byte into a character with high byte 0, so
                    // every value maps to a code from 0 to 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each next character code is the previous code minus the next source byte, so
                // nameBytes holds differences between neighbouring characters.
                current = -source!![sourceIndex] + current
            }
        }
    }

}
