/*
 * Holds the claims read from a decoded token (API key, package name, language, feature list) plus
 * a mutable mobile-tech string, and exposes them through getters, toString, equals and hashCode.
 * String constants it needs, such as the default mobile-tech value and the labels in toString, are
 * built at runtime by two decoding routines in the companion object. Those routines find helper
 * methods by reflection through ClassResolver and keep each one in ClassResolver.methodCache under
 * an integer id, so each is looked up once. The companion init block must finish first, because it
 * fills the encoded bytes and keys the decoders read. Every getter and override also updates the
 * shared companion counters predicateState and predicateCounter, and some getters throw depending
 * on the parity of the sum they compute.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class DecodedJWT constructor(
    @SerializedName("apiKey") private val apiKey: String,
    @SerializedName("packgeName") private val packageName: String,
    @SerializedName("language") private val language: String,
    @SerializedName("features") private val features: List<String>,
    @JvmField @SerializedName("mobileTech") var mobileTech: String = arrayOfNulls<Any>(1).let { decoded ->
        decryptText(
            (android.os.Process.myPid() shr 22).toByte(),
            TextUtils.indexOf("", "", 0) - 1891021882,
            -399875928 - TextUtils.indexOf("", "", 0, 0),
            -45 - KeyEvent.getDeadChar(0, 0),
            (113 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toShort(),
            decoded
        )
        (decoded[0] as String).intern()
    }
) : DecodedJwtSource {
    // All state here is shared by every DecodedJWT instance, so the counter updates made by one
    // instance's methods affect the branches taken by calls on every other instance.
    companion object {
        /**
         * Read by unpackKey as the source of byte deltas, and its size is used as the name base in
         * decryptChars; initEncodedBytes assigns it before any decoding runs.
         */
        private var encodedBytes: ByteArray? = null
        private var stringSeed = 0
        /**
         * Passed as the third integer to the reflected append helper in decryptText.
         */
        private var textKey = 0
        /**
         * When non-null, decryptText reads characters from this table; when null, it falls back to
         * shortTable.
         */
        private var byteTable: ByteArray? = null
        /**
         * Passed to the reflected length helper to find the table index, and XORed with the 64-bit
         * constant to shift the start position in decryptText.
         */
        private var offsetKey = 0
        /**
         * Second argument to the per-character helper that decryptChars calls for each character.
         */
        private var charKey = 0
        private var shortTable: ShortArray? = null
        /**
         * Passed to the length helper and, after XOR with the constant, added to a table-derived
         * length.
         */
        private var lengthKey = 0
        /**
         * cursorA and cursorB are updated as (other cursor + k) % 128 inside the decoders; the
         * parity of the unreduced sum chooses which branch runs.
         */
        private var cursorA = 0
        private var cursorB = 0
        /**
         * predicateState and predicateCounter play the same role for the instance methods and the
         * init block, each written as (the other + k) % 128.
         */
        private var predicateState = 0
        private var predicateCounter = 0

        /**
         * Assigned only in the init block below; reaching it through the companion triggers that
         * block, so it is set before any read.
         */
        @Deprecated("")
        lateinit var defaultMobileTech: String

        /**
         * The order matters: the encoded bytes and keys must exist before decryptText runs, since
         * it reaches unpackKey and reads lengthKey, offsetKey and byteTable.
         */
        init {
            // Must run first, because unpackKey indexes encodedBytes when building helper names.
            initEncodedBytes()
            // Fixed starting values make the parity-based branch choices repeatable for each class
            // load.
            cursorA = 0
            cursorB = 1
            predicateState = 0
            predicateCounter = 1
            // Keys are set after the cursors and before the first decode, which reads all of them.
            initKeys()
            val mask = (TextUtils.indexOf("", '0', 0, 0) + 1).toByte()
            val appendKey = -1891021882 - (ViewConfiguration.getTapTimeout() shr 16)
            val offset = -399875928 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val encodedLength = Color.rgb(0, 0, 0) + 16777171
            val step = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 113).toShort()
            // decryptText returns its result through the one-slot array, which is then read back
            // as a String.
            val decoded = arrayOfNulls<Any>(1)
            decryptText(mask, appendKey, offset, encodedLength, step, decoded)
            defaultMobileTech = (decoded[0] as String).intern()
            // predicateCounter is still 1 here, since decryptText changes only cursorA and
            // cursorB; 1 + 65 = 66 is even, so predicateState becomes 66 and no exception is
            // thrown.
            val next = predicateCounter + 65
            predicateState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes a character-shifted string; the per-character helpers are resolved by reflection and cached.
        private fun decryptChars(shift: Int, source: String?, offset: Int, reverse: Boolean, length: Int, out: Array<Any?>) {
            // A null source is accepted only when length is 0; otherwise the !! on sourceChars
            // inside the loop throws.
            val sourceChars: CharArray?
            if (source != null) {
                // If cursorB + 47 is odd, the method throws ArithmeticException right after
                // converting the string; only an even sum keeps the char array.
                val next = cursorB + 47
                cursorA = next % 128
                if (next % 2 != 0) {
                    source.toCharArray()
                    throw ArithmeticException("/ by zero")
                } else {
                    sourceChars = source.toCharArray()
                }
            } else {
                sourceChars = null
            }
            // The state object carries index, current character and shift through the reflected
            // helper calls, which receive it as both arguments.
            val state = CharDecodeState()
            var result = CharArray(length)
            state.index = 0
            // Nothing in this method increments state.index; the loop relies on the reflected
            // helper under id 698798718 to advance it, and exits only once index reaches length.
            while (true) {
                if (state.index >= length) {
                    // Rotates the decoded chars left by shift using a copy; for length 5, shift 2,
                    // "abcde" becomes "cdeab". shift must not exceed length, or System.arraycopy
                    // throws IndexOutOfBoundsException.
                    if (shift > 0) {
                        val next = cursorA + 33
                        cursorB = next % 128
                        state.shift = shift
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                        System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                    }
                    // When reverse is set, a second pass fills a new array, again advanced by the
                    // reflected index helper, and replaces result.
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        while (state.index < length) {
                            val next = cursorA + 17
                            cursorB = next % 128
                            if (next % 2 == 0) {
                                reversed[state.index] = result[length % state.index]
                                try {
                                    var method: Any? = ClassResolver.methodCache[698798718]
                                    if (method == null) {
                                        val classId = View.getDefaultSize(0, 0) + 44
                                        val classKey = 1271 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                        val fraction = TypedValue.complexToFloat(0)
                                        val cls = ClassResolver.loadClass(
                                            classId, classKey,
                                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                                        ) as Class<*>
                                        val zero = 0.toByte()
                                        val names = arrayOfNulls<Any>(1)
                                        unpackKey(zero, zero.toShort(), zero + 5, names)
                                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                        ClassResolver.methodCache[698798718] = method
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            } else {
                                // Mirrors the string: position i takes the char at length - i - 1,
                                // so "abc" becomes "cba".
                                reversed[state.index] = result[length - state.index - 1]
                                try {
                                    // Same cached helper as in the main loop; it is resolved only
                                    // if no earlier call has stored it.
                                    var method: Any? = ClassResolver.methodCache[698798718]
                                    if (method == null) {
                                        val classId = 44 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                        val classKey = android.os.Process.getGidForName("") + 1272
                                        val maxVolume = AudioTrack.getMaxVolume()
                                        val cls = ClassResolver.loadClass(
                                            classId, classKey,
                                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                        ) as Class<*>
                                        val zero = 0.toByte()
                                        val names = arrayOfNulls<Any>(1)
                                        unpackKey(zero, zero.toShort(), zero + 5, names)
                                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                        ClassResolver.methodCache[698798718] = method
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    // Reflection wraps a helper's exception in
                                    // InvocationTargetException; rethrowing the cause lets the
                                    // helper's own exception reach the caller.
                                    throw e.cause ?: e
                                }
                            }
                        }
                        result = reversed
                    }
                    // The result is returned through out[0], not as a return value.
                    out[0] = String(result)
                    return
                }
                val next = cursorA + 15
                cursorB = next % 128
                // Each source char is first shifted by offset, then replaced by the value the
                // reflected per-character helper returns for it together with charKey.
                state.current = sourceChars!![state.index]
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val encoded = result[position]
                val key = charKey
                val decoded: Char = try {
                    // Helper lookup pattern used throughout: check the cache by id, and on a miss
                    // load the class through ClassResolver, build the method name with unpackKey,
                    // call getMethod, and store the result so later calls skip reflection.
                    var method: Any? = ClassResolver.methodCache[-636811389]
                    if (method == null) {
                        val cls = ClassResolver.loadClass(
                            27 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            2578 - Color.blue(0), Color.blue(0).toChar()
                        ) as Class<*>
                        val zero = 0.toByte()
                        // The name base comes from the encoded byte count, converted to a byte, so
                        // a size above 127 would wrap.
                        val nameLength = encodedBytes!!.size.toByte()
                        val names = arrayOfNulls<Any>(1)
                        unpackKey(zero, zero.toShort(), nameLength.toInt(), names)
                        method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ClassResolver.methodCache[-636811389] = method
                    }
                    (method as Method).invoke(null, encoded.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[position] = decoded
                try {
                    // Advances state for the next character through the same cached helper that
                    // the reverse pass uses.
                    var method: Any? = ClassResolver.methodCache[698798718]
                    if (method == null) {
                        val cls = ClassResolver.loadClass(
                            -16777172 - Color.rgb(0, 0, 0),
                            TextUtils.indexOf("", "", 0) + 1271,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        ) as Class<*>
                        val zero = 0.toByte()
                        val names = arrayOfNulls<Any>(1)
                        unpackKey(zero, zero.toShort(), zero + 5, names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache[698798718] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a table-driven string; the length, index and first character come from reflected helpers.
        private fun decryptText(xorMask: Byte, appendKey: Int, offset: Int, encodedLength: Int, step: Short, out: Array<Any?>) {
            // The builder accumulates the output one char at a time; state keeps the read
            // position, the count and the previous and current chars between steps.
            val state = TextDecodeState()
            val builder = StringBuilder()
            val currentLengthKey = lengthKey
            // The reflected helper derives the output length from encodedLength and lengthKey; a
            // result of -1 means the length must instead be read from a table.
            var length: Int = try {
                var method: Any? = ClassResolver.methodCache[-788997336]
                if (method == null) {
                    val cls = ClassResolver.loadClass(
                        55 - TextUtils.getOffsetBefore("", 0),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1037,
                        Color.argb(0, 0, 0, 0).toChar()
                    ) as Class<*>
                    val zero = 0.toByte()
                    val names = arrayOfNulls<Any>(1)
                    unpackKey(zero, zero.toShort(), zero + 2, names)
                    method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ClassResolver.methodCache[-788997336] = method
                }
                (method as Method).invoke(null, encodedLength, currentLengthKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // fromTable records that case; later it adds 1 to the start position.
            val fromTable = if (length == -1) 1 else 0
            if (fromTable == 1) {
                // Each byte of byteTable is passed through a reflected one-argument helper into a
                // local copy; the byteTable field itself is not changed.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    for (index in 0 until size) {
                        val next = cursorB + 49
                        cursorA = next % 128
                        val value = table[index]
                        val convertedValue: Byte = try {
                            var method: Any? = ClassResolver.methodCache[1731179746]
                            if (method == null) {
                                val cls = ClassResolver.loadClass(
                                    (android.os.Process.myPid() shr 22) + 28,
                                    TextUtils.lastIndexOf("", '0') + 2689,
                                    TextUtils.indexOf("", "").toChar()
                                ) as Class<*>
                                val zero = 0.toByte()
                                val names = arrayOfNulls<Any>(1)
                                unpackKey(zero, zero.toShort(), zero + 1, names)
                                method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                ClassResolver.methodCache[1731179746] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = convertedValue
                    }
                    table = converted
                }
                if (table != null) {
                    val staticTable = byteTable
                    val currentOffsetKey = offsetKey
                    // The length helper is reused here with offset and offsetKey to produce an
                    // index into the table.
                    val tableIndex: Int = try {
                        var method: Any? = ClassResolver.methodCache[-788997336]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 55,
                                Gravity.getAbsoluteGravity(0, 0) + 1037,
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val zero = 0.toByte()
                            val names = arrayOfNulls<Any>(1)
                            unpackKey(zero, zero.toShort(), zero + 2, names)
                            method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[-788997336] = method
                        }
                        (method as Method).invoke(null, offset, currentOffsetKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The table byte and lengthKey are each XORed with the 64-bit constant, and
                    // the sum is truncated to a byte, so the length falls in -128..127.
                    length = ((staticTable!![tableIndex].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                            + (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toByte().toInt()
                } else {
                    // The short-table path indexes at offset plus the decoded offsetKey and
                    // truncates the sum to a short.
                    length = ((shortTable!![offset + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()].toLong()
                            xor 0x7b7b95aab8e3683dL).toInt().toShort()
                            + (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding, and the output is the empty string.
            if (length > 0) {
                // The parity of cursorA + 105 chooses the formula for the start position; adjust
                // adds 1 only when the length came from a table.
                val next = cursorA + 105
                cursorB = next % 128
                val start: Int
                val adjust: Int
                if (next % 2 == 0) {
                    start = offset * length * 4 ushr (offsetKey - 8897870049279436861L).toInt()
                    adjust = if (fromTable == 0) 0 else 1
                } else {
                    start = offset + length - 2 + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                    adjust = if (fromTable == 0) 0 else 1
                }
                state.position = start + adjust
                val currentTextKey = textKey
                // The first character comes from the reflected append helper, called with state,
                // appendKey, textKey and the builder; the helper returns the builder, and the
                // value left in state.current is appended to it.
                val appended: Any? = try {
                    var method: Any? = ClassResolver.methodCache[-1387297828]
                    if (method == null) {
                        val cls = ClassResolver.loadClass(
                            AndroidCharacter.getMirror('0').code - 20,
                            3029 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (32616 - TextUtils.indexOf("", "")).toChar()
                        ) as Class<*>
                        val zero = 0.toByte()
                        val names = arrayOfNulls<Any>(1)
                        unpackKey(zero, zero.toShort(), zero.toInt(), names)
                        method = cls.getMethod(
                            names[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java
                        )
                        ClassResolver.methodCache[-1387297828] = method
                    }
                    (method as Method).invoke(null, state, appendKey, currentTextKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                // From here on, each char is the previous char plus a delta read from the table.
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val tableNext = cursorB + 67
                        cursorA = tableNext % 128
                        if (tableNext % 2 != 0) {
                            converted[index] = (table[index] % 8897870049279436861L).toInt().toByte()
                            index %= 1
                            continue
                        }
                        converted[index] = (table[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                        index++
                    }
                    table = converted
                }
                // useTable picks the byte table when one is present, and otherwise the short
                // table.
                val useTable = if (table != null) 1 else 0
                state.count = 1
                // count starts at 1 because the first char is already appended, so the loop adds
                // length - 1 more chars.
                while (state.count < length) {
                    if (useTable != 0) {
                        val charNext = cursorB + 67
                        cursorA = charNext % 128
                        val value: Int
                        if (charNext % 2 != 0) {
                            val staticTable = byteTable
                            val position = state.position
                            state.position = position ushr 1
                            val current = (staticTable!![position] - 8897870049279436861L).toInt().toByte()
                            value = state.previous.code / ((current % step).toByte().toInt() xor xorMask.toInt())
                        } else {
                            // Reads the byte at position, then moves position down by one, so the
                            // table is read backwards; for example, with previous 'A' (65), a byte
                            // of 3 after XOR, step 2 and mask 0, (3 + 2) XOR 0 = 5 gives 'F' (70).
                            val current = (byteTable!![state.position--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                            value = state.previous.code + ((current + step).toByte().toInt() xor xorMask.toInt())
                        }
                        state.current = value.toChar()
                    } else {
                        // The same delta rule is applied in 16-bit arithmetic when only the short
                        // table exists.
                        val current = (shortTable!![state.position--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                        state.current = (state.previous.code + ((current + step).toShort().toInt() xor xorMask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // out[0] receives the finished string, which is empty when the length was zero or
            // less.
            out[0] = builder.toString()
        }

        // Builds the reflected helper method name from the encoded byte deltas.
        private fun unpackKey(start: Byte, count: Short, base: Int, out: Array<Any?>) {
            // Bytes are produced as a running value: the first is base + 103, and each later one
            // is the previous value minus the next delta from encodedBytes.
            var current = base + 103
            val source = encodedBytes
            // Every shown call passes count 0, so size is 1 and the loop returns after writing its
            // first byte, without reading source.
            val size = count * 3 + 1
            var sourceIndex = 3 - start * 3
            val bytes = ByteArray(size)
            var written: Int
            // With a null source, the running value is reset to size - sourceIndex instead of base
            // + 103.
            if (source == null) {
                written = 0
                current = -sourceIndex + size
            } else {
                written = 0
            }
            while (true) {
                val nextWritten = written + 1
                bytes[written] = current.toByte()
                sourceIndex++
                if (nextWritten == size) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has size
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // A non-null source must hold at least sourceIndex + size - 1 bytes, or this read
                // throws.
                val delta = source!![sourceIndex]
                written = nextWritten
                current = -delta + current
            }
        }

        /**
         * Fixed key values read by both decoders; byteTable is set to a non-null array, so
         * decryptText takes its byte-table branches.
         */
        private fun initKeys() {
            textKey = -933897146
            lengthKey = -1193056247
            offsetKey = -1355352219
            byteTable = ByteArray(0)
            charKey = -1870008741
        }

        /**
         * encodedBytes is made non-null, so unpackKey takes its normal branch; stringSeed is set
         * here as well.
         */
        private fun initEncodedBytes() {
            encodedBytes = ByteArray(0)
            stringSeed = 98
        }
    }

    // Sets predicateState to (predicateCounter + 5) % 128 and throws NullPointerException when
    // that sum is odd; with predicateCounter at 1 after init, 6 is even and the key is returned.
    fun getApiKey(): String {
        val next = predicateCounter + 5
        predicateState = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return apiKey
    }

    // The local counter is read once; predicateState is written twice, so the second value,
    // (counter + 91) % 128, is the one that remains.
    fun getPackageName(): String {
        var counter = predicateCounter
        val next = counter + 115
        predicateState = next % 128
        // With predicateCounter at 1, 1 + 115 = 116 is even, so no exception is thrown.
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val value = packageName
        counter += 91
        predicateState = counter % 128
        return value
    }

    // Unlike the other getters, this one reads predicateState, writes predicateCounter, and throws
    // only when state + 73 is even; for example, state 66 gives 139, which is odd, and the
    // language is returned.
    fun getLanguage(): String {
        val state = predicateState
        val first = state + 101
        predicateCounter = first % 128
        val value = language
        val second = state + 73
        predicateCounter = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    // Throws when predicateCounter + 87 is odd; with the counter at 1, 88 is even and the list is
    // returned as stored.
    fun getFeatures(): List<String> {
        val next = predicateCounter + 87
        predicateState = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return features
    }

    // Builds the text by interleaving five decoded labels with the field values, in the order
    // apiKey, packageName, language, features, mobileTech; each label's arguments are derived from
    // platform calls, and each label is interned.
    override fun toString(): String {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val firstDecoded = arrayOfNulls<Any>(1)
        decryptChars(
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 24, "",
            193 - Gravity.getAbsoluteGravity(0, 0), false, KeyEvent.keyCodeFromString("") + 28, firstDecoded
        )
        val beforeApiKey = (firstDecoded[0] as String).intern()
        val apiKeyText = this.apiKey
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val maxVolume = AudioTrack.getMaxVolume()
        val secondDecoded = arrayOfNulls<Any>(1)
        decryptText(
            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toByte(),
            TextUtils.lastIndexOf("", '0', 0) - 1891021902,
            -399875921 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
            (android.os.Process.myTid() shr 22) - 38,
            (-107 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort(),
            secondDecoded
        )
        val beforePackageName = (secondDecoded[0] as String).intern()
        val packageNameText = this.packageName
        val thirdDecoded = arrayOfNulls<Any>(1)
        decryptChars(
            Color.alpha(0) + 4, "", KeyEvent.normalizeMetaState(0) + 181, true,
            11 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), thirdDecoded
        )
        val beforeLanguage = (thirdDecoded[0] as String).intern()
        val languageText = this.language
        val fourthDecoded = arrayOfNulls<Any>(1)
        decryptChars(
            6 - TextUtils.lastIndexOf("", '0'), "", 182 - TextUtils.lastIndexOf("", '0'), false,
            10 - MotionEvent.axisFromString(""), fourthDecoded
        )
        val beforeFeatures = (fourthDecoded[0] as String).intern()
        // The feature list is rendered with List.toString.
        val featuresText = this.features.toString()
        val fifthDecoded = arrayOfNulls<Any>(1)
        decryptText(
            (ViewConfiguration.getTouchSlop() shr 8).toByte(),
            TextUtils.indexOf("", '0', 0) - 1891021902,
            -399875909 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            TextUtils.indexOf("", "", 0) - 39,
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 7).toShort(),
            fifthDecoded
        )
        val text = beforeApiKey + apiKeyText + beforePackageName + packageNameText + beforeLanguage + languageText +
            beforeFeatures + featuresText + (fifthDecoded[0] as String).intern() + this.mobileTech + ""
        // The counter update happens after the string is built, and this method never throws on
        // parity.
        val next = predicateCounter + 15
        predicateState = next % 128
        return text
    }

    // Combines the same five fields that equals compares, with multiplier 31, so equal objects
    // produce equal hashes.
    override fun hashCode(): Int {
        val next = predicateCounter + 101
        predicateState = next % 128
        val result =
            (((this.apiKey.hashCode() * 31 + this.packageName.hashCode()) * 31 + this.language.hashCode()) * 31 + this.features.hashCode()) * 31 + this.mobileTech.hashCode()
        // Reads the predicateState value written a few lines above and stores the result in
        // predicateCounter.
        val after = predicateState + 25
        predicateCounter = after % 128
        return result
    }

    // Checks identity first, then the type, then the fields in the same order as hashCode;
    // mobileTech is a var, so changing it changes both equality and the hash of an existing
    // object.
    override fun equals(other: Any?): Boolean {
        val next = predicateState + 57
        predicateCounter = next % 128
        if (this === other) {
            return true
        } else if (other !is DecodedJWT) {
            return false
        } else if (this.apiKey != other.apiKey) {
            return false
        } else if (this.packageName != other.packageName) {
            return false
        } else if (this.language != other.language) {
            // Only the language and feature mismatch paths also advance predicateState before
            // returning false.
            val mismatch = predicateCounter + 1
            predicateState = mismatch % 128
            return false
        } else if (this.features != other.features) {
            val mismatch = predicateCounter + 57
            predicateState = mismatch % 128
            return false
        } else {
            return this.mobileTech == other.mobileTech
        }
    }
}
