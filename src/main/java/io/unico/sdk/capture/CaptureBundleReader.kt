/*
 * Builds a CaptureBundleData from fifteen integers read out of an Android Bundle; none of the
 * fifteen keys is written as a literal. fromBundle rebuilds each key at run time, seven through
 * decodeText and eight through decodeChars, and passes it to getInt. Both decoders read the
 * object's shared tables (byteTable, shortTable, charTable) and int fields (xorMask, offsetKey,
 * baseOffset). Part of their arithmetic runs through static methods that are looked up by
 * reflection on first use and then kept in ReflectionCache.methodCache under fixed integer ids.
 * decodeName builds the method names handed to getMethod, so it runs only when a cache lookup
 * misses.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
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
 * Being a Kotlin object, this has one instance per class loader, so every caller of fromBundle
 * shares the same tables and counters.
 */
object CaptureBundleReader {

    /**
     * Step bytes read by decodeName. The init block replaces the null with an array, so decodeName
     * takes its non-null branch.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: kotlin.Int = 0

    /**
     * Fallback source for decodeText, used only when byteTable is null. Each entry is XORed with
     * the 64-bit constant and narrowed to Short before use.
     */
    private var shortTable: ShortArray? = null
    private var sequenceA: kotlin.Int = 0
    private var sequenceB: kotlin.Int = 1
    private var callIndex: kotlin.Int = 0
    private var counterBase: kotlin.Int = 1
    /**
     * Passed unchanged as the int argument of the four-argument reflective call that yields the
     * first character in decodeText.
     */
    private var baseOffset: kotlin.Int = 1774583067
    /**
     * Used raw as the second argument of the reflective length transform in decodeText. After XOR
     * with the 64-bit constant and narrowing to Int, it is also added to the table-based length.
     */
    private var xorMask: kotlin.Int = -1193056239
    /**
     * After XOR with the 64-bit constant, this becomes the offset added to shiftKey when
     * decodeText places its table walk. Raw, it is the second argument of the table-index
     * transform.
     */
    private var offsetKey: kotlin.Int = 216385237

    /**
     * Main table for decodeText. Entries are stored XORed with the 64-bit constant, and only the
     * low byte of each decoded value is used. Being non-null at all is what selects the byte path
     * over shortTable.
     */
    private var byteTable: ByteArray? = byteArrayOf()
    /**
     * Source characters for decodeChars. Each call maps a local copy, so this field itself is not
     * changed by decoding.
     */
    private var charTable: CharArray? = charArrayOf()

    /**
     * Runs once when the object is first used, so keyBytes is non-null before any decoder can call
     * decodeName.
     */
    init {
        keyBytes = byteArrayOf()
        keySeed = 91
    }

    /**
     * Reads the integer values stored in the bundle under the decoded keys.
     */
    @JvmStatic
    fun fromBundle(bundle: Bundle): CaptureBundleData {
        val parity = 2 % 2
        val firstKey = arrayOfNulls<Any>(1)
        // The decoders return through their last parameter rather than a return value. Each key
        // gets a fresh one-slot array, and slot 0 is read back and cast to String.
        decodeText(
            (MotionEvent.axisFromString("") - 83).toByte(),
            ImageFormat.getBitsPerPixel(0) + 786000702,
            1274630425 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            -30 - ImageFormat.getBitsPerPixel(0),
            (Gravity.getAbsoluteGravity(0, 0) + 49).toShort(),
            firstKey
        )
        // Bundle.getInt returns 0 when the key is absent or holds a non-int value. A key that
        // decodes to the wrong text therefore produces 0, not an exception.
        val firstValue = bundle.getInt((firstKey[0] as String).intern())
        val secondKey = arrayOfNulls<Any>(1)
        decodeText(
            (Drawable.resolveOpacity(0, 0) - 73).toByte(),
            786000701 - Color.blue(0),
            1274630439 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
            (android.os.Process.myPid() shr 22) - 23,
            (-89 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toShort(),
            secondKey
        )
        val secondValue = bundle.getInt((secondKey[0] as String).intern())
        val thirdKey = arrayOfNulls<Any>(1)
        decodeText(
            (18 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte(),
            786000701 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            TextUtils.lastIndexOf("", '0', 0) + 1274630459,
            Color.rgb(0, 0, 0) + 16777191,
            (Color.green(0) - 31).toShort(),
            thirdKey
        )
        val thirdValue = bundle.getInt((thirdKey[0] as String).intern())
        val fourthKey = arrayOfNulls<Any>(1)
        // decodeChars reads its layout from codes[0] to codes[3] (offset, length, shift, mask), so
        // the array passed here must hold at least four entries.
        decodeChars(intArrayOf(), "", false, fourthKey)
        val fourthValue = bundle.getInt((fourthKey[0] as String).intern())
        val fifthKey = arrayOfNulls<Any>(1)
        decodeText(
            (-35 - TextUtils.indexOf("", "", 0)).toByte(),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 786000701,
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 1274630475,
            TextUtils.indexOf("", "", 0) - 29,
            (-121 - Color.argb(0, 0, 0, 0)).toShort(),
            fifthKey
        )
        val fifthValue = bundle.getInt((fifthKey[0] as String).intern())
        val sixthKey = arrayOfNulls<Any>(1)
        // A true third argument makes decodeChars reverse the characters before its shift step.
        // Only the sixth, tenth and fourteenth keys pass true.
        decodeChars(intArrayOf(), "", true, sixthKey)
        val sixthValue = bundle.getInt((sixthKey[0] as String).intern())
        val seventhKey = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), "", false, seventhKey)
        val seventhValue = bundle.getInt((seventhKey[0] as String).intern())
        val eighthKey = arrayOfNulls<Any>(1)
        decodeText(
            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3).toByte(),
            786000700 - TextUtils.indexOf("", '0', 0),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1274630490,
            -26 - KeyEvent.getModifierMetaStateMask().toByte(),
            (SystemClock.uptimeMillis().compareTo(0L) + 68).toShort(),
            eighthKey
        )
        val eighthValue = bundle.getInt((eighthKey[0] as String).intern())
        val ninthKey = arrayOfNulls<Any>(1)
        decodeText(
            ((ViewConfiguration.getTouchSlop() shr 8) - 88).toByte(),
            android.os.Process.getElapsedCpuTime().compareTo(0L) + 786000700,
            (ViewConfiguration.getPressedStateDuration() shr 16) + 1274630508,
            View.MeasureSpec.getMode(0) - 13,
            (Color.argb(0, 0, 0, 0) + 60).toShort(),
            ninthKey
        )
        val ninthValue = bundle.getInt((ninthKey[0] as String).intern())
        val tenthKey = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), "", true, tenthKey)
        val tenthValue = bundle.getInt((tenthKey[0] as String).intern())
        val eleventhKey = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), "", false, eleventhKey)
        val eleventhValue = bundle.getInt((eleventhKey[0] as String).intern())
        val twelfthKey = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), "", false, twelfthKey)
        val twelfthValue = bundle.getInt((twelfthKey[0] as String).intern())
        val thirteenthKey = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), "", false, thirteenthKey)
        val thirteenthValue = bundle.getInt((thirteenthKey[0] as String).intern())
        val fourteenthKey = arrayOfNulls<Any>(1)
        decodeChars(intArrayOf(), "", true, fourteenthKey)
        val fourteenthValue = bundle.getInt((fourteenthKey[0] as String).intern())
        val fifteenthKey = arrayOfNulls<Any>(1)
        decodeText(
            (79 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte(),
            786000714 - TextUtils.indexOf("", ""),
            1274630538 - (android.os.Process.getThreadPriority(0) + 20 shr 6),
            Color.alpha(0) - 28,
            (108 - TextUtils.getTrimmedLength("")).toShort(),
            fifteenthKey
        )
        val fifteenthValue = bundle.getInt((fifteenthKey[0] as String).intern())
        // The constructor takes the values by position, in key order. Swapping two reads above
        // would put each integer into the wrong field.
        val data = CaptureBundleData(
            firstValue, secondValue, thirdValue, fourthValue, fifthValue,
            sixthValue, seventhValue, eighthValue, ninthValue, tenthValue,
            eleventhValue, twelfthValue, thirteenthValue, fourteenthValue, fifteenthValue
        )
        val counterStep = counterBase + 33
        callIndex = counterStep % 128
        val counterParity = counterStep % 2
        return data
    }

    /**
     * Rebuilds one string from charTable. It maps the table, copies length characters from offset,
     * and optionally runs a chained per-character transform driven by payload. It then rotates by
     * mask, optionally reverses, and subtracts shift from every character. The result goes into
     * output[0].
     */
    private fun decodeChars(codes: IntArray, payload: String?, applyXor: Boolean, output: Array<Any?>) {
        val parity = 2 % 2
        val payloadBytes = payload?.let { (it as java.lang.String).getBytes("") }
        val cursor = DecodeCursor()
        // The codes array is positional: index 0 is the start offset, 1 the length, 2 the amount
        // subtracted from each character, and 3 the rotation amount.
        val offset = codes[0]
        val length = codes[1]
        val shift = codes[2]
        val mask = codes[3]
        // When charTable is non-null, every character is passed through a one-argument static
        // method found by reflection. The mapped array replaces only the local reference, so the
        // shared table stays as it was.
        var tableOuter = charTable
        if (tableOuter != null) {
            val newSize = tableOuter.size
            val newArray = CharArray(newSize)
            for (idx in 0 until newSize) {
                val loopStep = sequenceB + 75
                sequenceA = loopStep % 128
                val loopParity = loopStep % 2
                val actual = tableOuter[idx]
                val mapped = try {
                    // The Method is resolved once and stored under this id. Later calls, from this
                    // method or another, reuse it without calling getMethod again.
                    var cached: Any? = ReflectionCache.methodCache.get(192865687)
                    if (cached == null) {
                        val cls = ReflectionCache.resolveClass(
                            AudioTrack.getMinVolume().compareTo(0.0f) + 28,
                            2762 - TextUtils.getOffsetBefore("", 0),
                            (SystemClock.elapsedRealtime().compareTo(0L) - 1).toChar()
                        ) as Class<*>
                        val ident = 0.toByte()
                        val invokeOut = arrayOfNulls<Any>(1)
                        decodeName(ident, ident.toShort(), (ident.toInt() or 0x37).toShort(), invokeOut)
                        cached = cls.getMethod(invokeOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(192865687, cached)
                    }
                    (cached as Method).invoke(null, actual.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause lets callers see the
                    // target's own exception, and the Throwable itself is rethrown only when it
                    // has no cause.
                    throw e.cause ?: e
                }
                newArray[idx] = mapped
            }
            tableOuter = newArray
        }
        var result = CharArray(length)
        // Copies characters offset through offset + length - 1. offset + length must not exceed
        // the table size, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(tableOuter, offset, result, 0, length)
        // Without a payload the copied characters skip the chained transform and go straight to
        // rotation.
        if (payloadBytes != null) {
            val first = CharArray(length)
            cursor.index = 0
            // trans carries the previous output character into the next step, starting at code 0.
            // Each output character therefore depends on every one before it.
            var trans = '\u0000'
            // This loop ends only because the reflective helper below advances cursor.index;
            // nothing else in the body changes it.
            while (cursor.index < length) {
                // A payload byte equal to 1 selects one two-argument transform; any other value
                // selects the second. Both receive the current character and the previous output
                // character.
                if (payloadBytes[cursor.index].toInt() == 1) {
                    val position = cursor.index
                    val actual = result[cursor.index]
                    val mapped = try {
                        var cached: Any? = ReflectionCache.methodCache.get(-906496827)
                        if (cached == null) {
                            val cls = ReflectionCache.resolveClass(
                                53 - Gravity.getAbsoluteGravity(0, 0),
                                View.MeasureSpec.getMode(0) + 2387,
                                (38561 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar()
                            ) as Class<*>
                            val ident = 0.toByte()
                            val invokeOut = arrayOfNulls<Any>(1)
                            decodeName(ident, ident.toShort(), (ident.toInt() or 0x38).toShort(), invokeOut)
                            cached = cls.getMethod(
                                invokeOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(-906496827, cached)
                        }
                        (cached as Method).invoke(null, actual.code, trans.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    first[position] = mapped
                } else {
                    val position = cursor.index
                    val actual = result[cursor.index]
                    val mapped = try {
                        var cached: Any? = ReflectionCache.methodCache.get(1875659467)
                        if (cached == null) {
                            val cls = ReflectionCache.resolveClass(
                                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 28,
                                3113 - Drawable.resolveOpacity(0, 0),
                                (26766 - Color.blue(0)).toChar()
                            ) as Class<*>
                            val ident = 0.toByte()
                            val invokeOut = arrayOfNulls<Any>(1)
                            decodeName(ident, ident.toShort(), (ident.toInt() or 0x36).toShort(), invokeOut)
                            cached = cls.getMethod(
                                invokeOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(1875659467, cached)
                        }
                        (cached as Method).invoke(null, actual.code, trans.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    first[position] = mapped
                }
                // The character just produced becomes the chain input for the next position.
                trans = first[cursor.index]
                // Advances the cursor through a reflectively resolved helper.
                try {
                    var cached: Any? = ReflectionCache.methodCache.get(266633811)
                    if (cached == null) {
                        val cls = ReflectionCache.resolveClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 28,
                            ImageFormat.getBitsPerPixel(0) + 2096,
                            (-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar()
                        ) as Class<*>
                        val ident = 0.toByte()
                        val invokeOut = arrayOfNulls<Any>(1)
                        decodeName(ident, ident.toShort(), ident.toShort(), invokeOut)
                        cached = cls.getMethod(invokeOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(266633811, cached)
                    }
                    (cached as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = first
        }
        // Rotates left by mask. For example, length 5 with mask 2 gives split 3: the first two
        // characters move to positions 3 and 4 and the last three move to 0 through 2, so "abcde"
        // becomes "cdeab".
        if (mask > 0) {
            val newArray = CharArray(length)
            System.arraycopy(result, 0, newArray, 0, length)
            val split = length - mask
            System.arraycopy(newArray, 0, result, split, mask)
            System.arraycopy(newArray, mask, result, 0, split)
        }
        // Writes the characters back to front into a new array, so "abc" becomes "cba". This step
        // runs after the rotation, so the two do not commute.
        if (applyXor) {
            val reverseStep = sequenceA + 69
            sequenceB = reverseStep % 128
            val reverseParity = reverseStep % 2
            val copy = CharArray(length)
            var next = 0
            while (true) {
                cursor.index = next
                if (cursor.index >= length) {
                    break
                }
                copy[cursor.index] = result[length - cursor.index - 1]
                next = cursor.index + 1
            }
            result = copy
        }
        // The test uses shift, and the subtraction reads codes[2], which holds the same value. For
        // example, with shift 3 the character 'd' (code 100) becomes 'a' (code 97).
        if (shift > 0) {
            var next = 0
            while (true) {
                cursor.index = next
                if (cursor.index >= length) {
                    break
                }
                result[cursor.index] = result[cursor.index] - codes[2]
                next = cursor.index + 1
            }
        }
        val resultArray = String(result)
        val endStep = sequenceA + 51
        sequenceB = endStep % 128
        val endParity = endStep % 2
        // The output is a new String built from the final char array, so later changes to result
        // cannot alter it.
        output[0] = resultArray
    }

    /**
     * Builds a short string from a starting code and a run of differences taken from keyBytes. The
     * first byte is delta + 65, and each following byte is the previous one minus the next step
     * byte. The bytes become chars with the high byte 0, so each char code is the byte value from
     * 0 to 255.
     */
    private fun decodeName(seedCode: Byte, key: Short, delta: Short, result: Array<Any?>) {
        // The output length is key * 2 + 1. For example, key 0 gives 1 and key 1 gives 3, so the
        // length is always odd.
        val length = key * 2 + 1
        // The index into keyBytes starts at 4 - seedCode * 2 and is incremented before each read
        // in the loop. The first step is therefore bytes[index] and the next is bytes[index + 1].
        var index = 4 - seedCode * 2
        var value = delta + 65
        val bytes = keyBytes
        val charCodes = ByteArray(length)
        run {
            var step: Int
            var count: Int
            // With a null step array, the walk starts from count 0 and uses the starting index
            // itself as the first step.
            if (bytes == null) {
                step = index
                count = 0
            } else {
                count = 1
                charCodes[0] = value.toByte()
                // When the length is 1, only the starting byte is written and no step byte is
                // read.
                if (count == length) {
                    return@run
                }
                step = bytes[index].toInt()
            }
            while (true) {
                index++
                value += -step
                // Only the low eight bits of the running value are kept, so differences that go
                // below 0 or above 255 wrap around.
                charCodes[count++] = value.toByte()
                if (count == length) {
                    break
                }
                step = bytes!![index].toInt()
            }
        }
        // This constructor takes the bytes as the low half of each char and the second argument
        // (0) as the high half, with no charset involved.
        result[0] = java.lang.String(charCodes, 0).toString()
    }

    /**
     * Decodes one string from byteTable (or shortTable). A reflective transform of encodedLength
     * decides the length, unless it returns -1, in which case the length is read from the table.
     * The first character comes from a reflective call. Each later character is the previous one
     * plus ((entry + modulus) xor lengthSource), with entries read backwards from a start derived
     * from shiftKey.
     */
    private fun decodeText(
        lengthSource: Byte,
        serialIndex: Int,
        shiftKey: Int,
        encodedLength: Int,
        modulus: Short,
        decoded: Array<Any?>
    ) {
        val modeCandidate = 2 % 2
        val splitSession = DecodeState()
        val builder = java.lang.StringBuilder()
        val lengthMask = xorMask
        // The first length candidate comes from a static two-int method resolved by reflection,
        // given encodedLength and xorMask.
        var effectiveLength: Int = try {
            var cached: Any? = ReflectionCache.methodCache.get(-788997336)
            if (cached == null) {
                val cls = ReflectionCache.resolveClass(
                    55 - TextUtils.indexOf("", ""),
                    1037 - TextUtils.indexOf("", ""),
                    TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f).toChar()
                ) as Class<*>
                val ident = 0.toByte()
                val invokeOut = arrayOfNulls<Any>(1)
                decodeName(ident, ident.toShort(), (ident.toInt() or 0x28).toShort(), invokeOut)
                cached = cls.getMethod(
                    invokeOut[0] as String,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                ReflectionCache.methodCache.put(-788997336, cached)
            }
            (cached as Method).invoke(null, encodedLength, lengthMask) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val padded: Int
        // A result of exactly -1 is the only case that sends decoding to the table-based length.
        // It also adds one to the starting position further down.
        if (effectiveLength == -1) {
            val paddedStep = sequenceA + 13
            sequenceB = paddedStep % 128
            val paddedParity = paddedStep % 2
            padded = 1
        } else {
            padded = 0
        }
        if (padded != 0) {
            var table = byteTable
            if (table != null) {
                val tableStep = sequenceA + 77
                sequenceB = tableStep % 128
                val tableParity = tableStep % 2
                val size = table.size
                val mappedTable = ByteArray(size)
                var index = 0
                while (index < size) {
                    val loopStep = sequenceB + 1
                    sequenceA = loopStep % 128
                    val loopParity = loopStep % 2
                    val original = table[index]
                    val mapped = try {
                        var cached: Any? = ReflectionCache.methodCache.get(1731179746)
                        if (cached == null) {
                            val cls = ReflectionCache.resolveClass(
                                28 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                2688 - TypedValue.complexToFloat(0).compareTo(0.0f),
                                View.resolveSizeAndState(0, 0, 0).toChar()
                            ) as Class<*>
                            val ident = 0.toByte()
                            val invokeOut = arrayOfNulls<Any>(1)
                            decodeName(ident, ident.toShort(), (ident.toInt() or 0x27).toShort(), invokeOut)
                            cached = cls.getMethod(invokeOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(1731179746, cached)
                        }
                        (cached as Method).invoke(null, original.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mappedTable[index] = mapped
                    index++
                    val endStep = sequenceA + 109
                    sequenceB = endStep % 128
                    val endParity = endStep % 2
                }
                table = mappedTable
            }
            // On the byte path, the table index comes from the same reflective two-int transform
            // as above, applied to shiftKey and offsetKey.
            if (table != null) {
                val sourceTable = byteTable
                val indexMask = offsetKey
                val tableIndex = try {
                    var cached: Any? = ReflectionCache.methodCache.get(-788997336)
                    if (cached == null) {
                        val cls = ReflectionCache.resolveClass(
                            PointF.length(0.0f, 0.0f).compareTo(0.0f) + 55,
                            1037 - Drawable.resolveOpacity(0, 0),
                            TextUtils.getCapsMode("", 0, 0).toChar()
                        ) as Class<*>
                        val ident = 0.toByte()
                        val invokeOut = arrayOfNulls<Any>(1)
                        decodeName(ident, ident.toShort(), (ident.toInt() or 0x28).toShort(), invokeOut)
                        cached = cls.getMethod(
                            invokeOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(-788997336, cached)
                    }
                    (cached as Method).invoke(null, shiftKey, indexMask) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The entry and the xorMask term are each XORed with the 64-bit constant, added,
                // and narrowed to Byte. The length is therefore between -128 and 127, and any
                // value of 0 or below yields an empty string.
                effectiveLength = ((sourceTable!![tableIndex].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte() +
                        (xorMask.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toByte().toInt()
            } else {
                // The short path indexes shortTable at shiftKey plus the decoded offsetKey, and
                // narrows to Short, giving a range of -32768 to 32767.
                effectiveLength = ((shortTable!![shiftKey + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()]
                        .toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort() +
                        (xorMask.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
            }
        }
        // A length of 0 or less skips all character building, so the decoded string is empty.
        if (effectiveLength > 0) {
            // The walk reads effectiveLength - 1 entries ending at this start. For example, with
            // shiftKey 10, length 4 and a decoded offset D, the start is 12 + D, and the loop
            // reads indices 12 + D, 11 + D and 10 + D.
            val mappedChars = shiftKey + effectiveLength - 2 + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
            val extra: Int
            // On the table-length path the start moves one index higher, so the walk reads one
            // entry further up.
            if (padded != 0) {
                val extraStep = sequenceB + 69
                sequenceA = extraStep % 128
                val extraParity = extraStep % 2
                extra = 1
            } else {
                extra = 0
            }
            splitSession.position = mappedChars + extra
            val appendMask = baseOffset
            // This call receives the session, serialIndex, baseOffset and the builder, and returns
            // the builder. The first character is whatever the call leaves in
            // splitSession.current, so the loop below depends on it being set there.
            val appended = try {
                var cached: Any? = ReflectionCache.methodCache.get(-1387297828)
                if (cached == null) {
                    val cls = ReflectionCache.resolveClass(
                        ExpandableListView.getPackedPositionChild(0L) + 29,
                        MotionEvent.axisFromString("") + 3030,
                        (Color.alpha(0) + 32616).toChar()
                    ) as Class<*>
                    val ident = 0.toByte()
                    val invokeOut = arrayOfNulls<Any>(1)
                    decodeName(ident, ident.toShort(), (ident.toInt() or 0x26).toShort(), invokeOut)
                    cached = cls.getMethod(
                        invokeOut[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.methodCache.put(-1387297828, cached)
                }
                (cached as Method).invoke(null, splitSession, serialIndex, appendMask, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as java.lang.StringBuilder).append(splitSession.current)
            // previous now holds the first character, which is the base for the running sum in the
            // loop.
            splitSession.previous = splitSession.current
            var currentTable = byteTable
            if (currentTable != null) {
                val size = currentTable.size
                val unmasked = ByteArray(size)
                for (index in 0 until size) {
                    val loopStep = sequenceA + 101
                    sequenceB = loopStep % 128
                    val loopParity = loopStep % 2
                    unmasked[index] = (currentTable[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                }
                val tableStep = sequenceA + 75
                sequenceB = tableStep % 128
                if (tableStep % 2 == 0) {
                    val unused = 5 / 4
                }
                currentTable = unmasked
            }
            // Bytes are used whenever byteTable is non-null. shortTable is read only when
            // byteTable is null.
            val useBytes = if (currentTable != null) 1 else 0
            splitSession.count = 1
            // count starts at 1 because the first character is already appended, so the loop adds
            // effectiveLength - 1 more.
            while (splitSession.count < effectiveLength) {
                if (useBytes != 0) {
                    // The post-decrement walks the table from high index to low. The byte is
                    // decoded again here from byteTable directly.
                    val byteValue = (byteTable!![splitSession.position--].toLong() xor 0x7b7b95aab8e3683dL)
                        .toInt().toByte()
                    // Each character is a running sum. For example, if previous is 'd' (100),
                    // (entry + modulus) narrows to 5 and lengthSource is 0, then 5 xor 0 = 5 and
                    // the new character is 'i' (105).
                    splitSession.current = (splitSession.previous.code +
                            ((byteValue + modulus).toByte().toInt() xor lengthSource.toInt())).toChar()
                } else {
                    // Same running sum as the byte path, but the sum with modulus is narrowed to
                    // Short, so differences up to 32767 in size are possible.
                    val shortValue = (shortTable!![splitSession.position--].toLong() xor 0x7b7b95aab8e3683dL)
                        .toInt().toShort()
                    splitSession.current = (splitSession.previous.code +
                            ((shortValue + modulus).toShort().toInt() xor lengthSource.toInt())).toChar()
                }
                builder.append(splitSession.current)
                splitSession.previous = splitSession.current
                splitSession.count++
                val loopStep = sequenceB + 49
                sequenceA = loopStep % 128
                if (loopStep % 2 != 0) {
                    val unused = 2 % 4
                }
            }
        }
        // Slot 0 receives the built text. When the length was 0 or less it holds an empty string
        // rather than null.
        decoded[0] = builder.toString()
    }
}
