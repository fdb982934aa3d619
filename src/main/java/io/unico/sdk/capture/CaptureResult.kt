/*
 * Defines a closed result type with two variants: Content, which wraps a nullable CaptureContent,
 * and Code, which wraps an Int. Each variant compares and hashes by its wrapped value. Each
 * toString builds a label at runtime through a private decode routine and then appends the wrapped
 * value. Decode finds its helper methods by reflection through ReflectionCache and stores each
 * Method under a fixed integer key, so the lookup happens only on the first call. Each variant
 * keeps mutable counters in its companion object, and most of its members update them. Because the
 * counters are static, every instance of that variant shares them.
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
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Because the class is sealed, callers can use an exhaustive when over its two variants, Content
 * and Code.
 */
sealed class CaptureResult {
    /**
     * Wraps a nullable payload. Equality and hashing follow the wrapped value, and toString puts a
     * decoded label before it.
     */
    class Content(private val content: CaptureContent?) : CaptureResult() {
        companion object {
            /**
             * Companion fields are shared by every Content instance, so a call on one instance
             * changes the counters that all the others see.
             */
            private var encodedData: ByteArray? = null
            private var dataOffset: Int = 46
            /**
             * Every update to these counters ends in % 128 after adding a positive number to a
             * value that starts at 0 or 1, so they stay within 0..127. For example, 100 plus 43 is
             * stored as 15.
             */
            private var indexA: Int = 0
            private var indexB: Int = 1
            private var branchCounter: Int = 0
            private var branchState: Int = 1
            /**
             * These flags pick decode's input in a fixed order: the byte path first, then the char
             * path, then the int array.
             */
            private var useCharInput: Boolean = true
            private var useByteInput: Boolean = true
            /**
             * This is the substitution table that decode indexes. Decode passes each entry through
             * a reflective Int-to-Char helper into a fresh array before using it.
             */
            private var alphabet: CharArray? = charArrayOf()
            /**
             * This seed goes to a reflective Int-to-Int helper, and decode subtracts the helper's
             * result from every output char.
             */
            private var keySeed: Int = 224900916

            /**
             * This runs once, when the companion is first used, so encodedData is set before any
             * call to decodeChunk or decode.
             */
            init {
                initEncodedData()
            }

            private fun initEncodedData() {
                encodedData = byteArrayOf()
                dataOffset = 46
            }

            // Rebuilds a reflective method name from the encoded data.
            private fun decodeChunk(count: Short, offset: Int, modifier: Short, result: Array<Any?>) {
                // The output has count * 4 + 1 bytes. Each step writes the current state as a byte
                // and then subtracts the next data byte from the state. Every call site passes
                // count 0, which makes limit 0: only the starting state is written, and data is
                // never read.
                val data = encodedData
                var state = 111 - modifier
                var index = offset * 4 + 4
                val limit = count * 4
                val buffer = ByteArray(limit + 1)
                var bufferIndex = 0
                // A null data array moves the start index forward by one and lowers the state by
                // limit.
                if (data == null) {
                    index++
                    state += -limit
                }
                while (true) {
                    buffer[bufferIndex] = state.toByte()
                    if (bufferIndex == limit) {
                        // ISO-8859-1 maps each byte value 0..255 to the char with the same code,
                        // so the string has exactly one char per buffer byte.
                        result[0] = String(buffer, Charsets.ISO_8859_1)
                        return
                    }
                    val step = data!![index]
                    bufferIndex++
                    index++
                    state += -step
                }
            }

            // Decodes an obfuscated string; the helper methods are loaded reflectively and cached by key.
            private fun decode(zPosition: IntArray?, shift: Int, charText: String?, byteText: String?, result: Array<Any?>) {
                // Each input path walks its input backwards, looks up a table char and subtracts
                // keyShift, then writes one char to result[0] and returns. With a length of 3,
                // out[0] comes from input position 2 and out[2] from position 0.
                val bytes = if (byteText != null) (byteText as java.lang.String).getBytes("") else null
                val chars: CharArray?
                if (charText != null) {
                    val i2 = indexB + 71
                    indexA = i2 % 128
                    if (i2 % 2 != 0) {
                        charText.toCharArray()
                        throw NullPointerException()
                    }
                    chars = charText.toCharArray()
                } else {
                    chars = null
                }
                // The cursor holds the loop index and length. It is shared between this method and
                // the reflective helper that receives it.
                val cursor = DecodeCursor()
                var table = alphabet
                // The mapped copy replaces the table only for this call; the shared alphabet array
                // itself is never written.
                if (table != null) {
                    val i2 = indexB + 37
                    indexA = i2 % 128
                    val length = table.size
                    val mapped = CharArray(length)
                    for (i in 0 until length) {
                        val i5 = indexB + 19
                        indexA = i5 % 128
                        val c = table[i]
                        mapped[i] = try {
                            // The Method is looked up only when the cache misses, then stored
                            // under the same key, so later iterations and later calls reuse it.
                            var m = ReflectionCache.methods.get(1989253885)
                            if (m == null) {
                                val cls = ReflectionCache.loadClass(
                                    26 - MotionEvent.axisFromString(""),
                                    Drawable.resolveOpacity(0, 0) + 2440,
                                    TextUtils.indexOf("", "", 0, 0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0, 2, name)
                                m = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1989253885, m)
                            }
                            (m as Method).invoke(null, c.code) as Char
                        } catch (t: Throwable) {
                            // Method.invoke wraps any exception the helper throws. Rethrowing the
                            // cause gives callers the helper's own exception, and the wrapper is
                            // rethrown only when it has no cause.
                            throw t.cause ?: t
                        }
                    }
                    table = mapped
                }
                val seed = keySeed
                // keyShift is computed once per call and then subtracted from every output char on
                // whichever path runs.
                val keyShift = try {
                    var m = ReflectionCache.methods.get(2121126195)
                    if (m == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 59,
                            1722 - TextUtils.getOffsetBefore("", 0),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 1, name)
                        m = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(2121126195, m)
                    }
                    (m as Method).invoke(null, seed) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // This path is checked first, so while useByteInput is true the other paths are
                // never reached and byteText must not be null.
                if (useByteInput) {
                    cursor.length = bytes!!.size
                    val out = CharArray(cursor.length)
                    cursor.index = 0
                    while (cursor.index < cursor.length) {
                        val i2 = indexB + 49
                        indexA = i2 % 128
                        // The byte value plus shift indexes the table, and the table char minus
                        // keyShift becomes the output char. Out-of-range indexes throw from the
                        // array access.
                        out[cursor.index] = (table!![bytes[cursor.length - 1 - cursor.index] + shift].code - keyShift).toChar()
                        // The loop body changes cursor.index only through what this helper does
                        // with the cursor it is given, so the loop advances only through this
                        // call.
                        try {
                            var m = ReflectionCache.methods.get(-511316555)
                            if (m == null) {
                                val first = Color.blue(0) + 34
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val cls = ReflectionCache.loadClass(
                                    first,
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2817,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0, 0, name)
                                m = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(-511316555, m)
                            }
                            (m as Method).invoke(null, cursor, cursor)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    result[0] = String(out)
                    return
                }
                // The char path walks the input in the same reverse order, but here shift is
                // subtracted from the char code to form the table index.
                if (useCharInput) {
                    cursor.length = chars!!.size
                    val out = CharArray(cursor.length)
                    cursor.index = 0
                    while (cursor.index < cursor.length) {
                        out[cursor.index] = (table!![chars[cursor.length - 1 - cursor.index].code - shift].code - keyShift).toChar()
                        try {
                            var m = ReflectionCache.methods.get(-511316555)
                            if (m == null) {
                                val cls = ReflectionCache.loadClass(
                                    34 - Color.blue(0),
                                    View.resolveSize(0, 0) + 2818,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(0, 0, 0, name)
                                m = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(-511316555, m)
                            }
                            (m as Method).invoke(null, cursor, cursor)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    val text = String(out)
                    val i3 = indexA + 49
                    indexB = i3 % 128
                    if (i3 % 2 == 0) {
                        throw NullPointerException()
                    }
                    result[0] = text
                    return
                }
                // The fallback path reads the int array in reverse, subtracts shift to form the
                // table index, and advances cursor.index itself.
                cursor.length = zPosition!!.size
                val out = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val i3 = indexB + 81
                    indexA = i3 % 128
                    out[cursor.index] = (table!![zPosition[cursor.length - 1 - cursor.index] - shift].code - keyShift).toChar()
                    cursor.index++
                }
                result[0] = String(out)
            }
        }

        /**
         * Returns the wrapped content as it is, updating the shared counters first. Starting from
         * branchCounter 0: i1 is 43, branchState becomes 43, and branchCounter becomes (43 + 115)
         * % 128 = 30. The exception branch runs only when i1 is even.
         */
        fun getContent(): CaptureContent? {
            val i1 = branchCounter + 43
            var i2 = i1 % 128
            branchState = i2
            val value = content
            if (i1 % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            i2 += 115
            branchCounter = i2 % 128
            return value
        }

        override fun equals(other: Any?): Boolean {
            var state = branchState
            val i1 = state + 13
            branchCounter = i1 % 128
            if (this === other) {
                state += 43
                branchCounter = state % 128
                return state % 2 == 0
            }
            // Any object that is not a Content is unequal. Two Content instances are compared with
            // ==, which uses CaptureContent.equals, so two null contents count as equal.
            if (other !is Content) return false
            if (content != other.content) {
                val i3 = branchCounter + 51
                branchState = i3 % 128
                if (i3 % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return false
            }

            return true
        }

        override fun hashCode(): Int {
            // Null content hashes to 0, and non-null content uses its own hashCode, which matches
            // equals: equal Content values get equal hashes.
            val value = content
            if (value == null) {
                val i2 = branchState + 81
                val i3 = i2 % 128
                branchCounter = i3
                val i5 = i3 + 123
                branchState = i5 % 128
                return 0
            }
            return value.hashCode()
        }

        override fun toString(): String {
            // shift goes to decode, where it offsets every table index on the byte path.
            val shift = 175 - AndroidCharacter.getMirror('0').code
            val result = arrayOfNulls<Any>(1)
            // Only byteText is passed, so the call relies on useByteInput being true; otherwise
            // the char path would dereference a null charText.
            decode(null, shift, null, "", result)
            // The label is interned, so repeated calls share one pooled label string. A null
            // content is appended as the text null.
            val text = (result[0] as String).intern() + content + ""
            val i2 = branchState + 101
            branchCounter = i2 % 128
            return text
        }
    }

    /**
     * Wraps a plain Int. Its companion has its own counters and keys, separate from Content's.
     */
    class Code(private val code: Int) : CaptureResult() {
        companion object {
            /**
             * As in Content, these companion fields are shared by all Code instances, and the
             * counters stay within 0..127 through % 128.
             */
            private var encodedData: ByteArray? = null
            private var dataOffset: Int = 6
            private var indexA: Int = 0
            private var indexB: Int = 1
            private var branchCounter: Int = 0
            private var branchState: Int = 1
            /**
             * decode XORs these three keys with the same long constant before combining them into
             * each output char.
             */
            private var charKey: Char = '\ua86b'
            private var intKey: Int = -141954727
            private var longKey: Long = -5525783349831274151L

            init {
                initEncodedData()
            }

            /**
             * Called from init, so encodedData is set before the first decodeChunk call.
             */
            private fun initEncodedData() {
                encodedData = byteArrayOf()
                dataOffset = 6
            }

            // Rebuilds a reflective method name from the encoded data.
            private fun decodeChunk(count: Int, offset: Int, modifier: Byte, result: Array<Any?>) {
                // The state starts at 116 minus offset, and each later data byte is added to it,
                // giving modifier * 3 + 1 bytes. Three call sites pass modifier 0, so they get
                // just the starting state as a single char.
                var state = 116 - offset
                val limit = modifier * 3
                var index = 3 - count * 4
                val data = encodedData
                val buffer = ByteArray(limit + 1)
                var bufferIndex = 0
                // With a null data array, the state instead starts at index + limit.
                if (data == null) {
                    state = index + limit
                }
                while (true) {
                    index++
                    buffer[bufferIndex] = state.toByte()
                    if (bufferIndex == limit) {
                        result[0] = String(buffer, Charsets.ISO_8859_1)
                        return
                    }
                    bufferIndex++
                    state += data!![index]
                }
            }

            // Decodes an obfuscated string; the helper methods are loaded reflectively and cached by key.
            private fun decode(z: Int, keyText: String?, inputText: String?, seedText: String?, position: Char, result: Array<Any?>) {
                // seedText, inputText and keyText must all be non-null, because each is
                // dereferenced with !! further down.
                val seed: CharArray?
                if (seedText != null) {
                    val i2 = indexB + 7
                    indexA = i2 % 128
                    if (i2 % 2 != 0) {
                        seedText.toCharArray()
                        throw NullPointerException()
                    }
                    seed = seedText.toCharArray()
                } else {
                    seed = null
                }
                val input: CharArray?
                if (inputText != null) {
                    val i2 = indexA + 109
                    indexB = i2 % 128
                    if (i2 % 2 == 0) {
                        inputText.toCharArray()
                        throw NullPointerException()
                    }
                    input = inputText.toCharArray()
                } else {
                    input = null
                }
                val keys = keyText?.toCharArray()
                val state = DecoderState()
                // The loop rewrites these working copies. keyCopy[2] is written before the loop,
                // so keyText needs at least three chars.
                val seedCopy = CharArray(seed!!.size)
                val keyCopy = CharArray(keys!!.size)
                System.arraycopy(seed, 0, seedCopy, 0, seed.size)
                System.arraycopy(keys, 0, keyCopy, 0, keys.size)
                // position is XORed into only the first seed char, and z shifts only the third key
                // char. Both take effect before the first output char is made.
                seedCopy[0] = (seedCopy[0].code xor position.code).toChar()
                keyCopy[2] = (keyCopy[2].code + z).toChar()
                val output = CharArray(input!!.size)
                state.index = 0
                // The output gets one char per input char. In each step, two helpers read the
                // state to produce the indexes first and second, a third is given mix values from
                // the seed and key, and a fourth produces the new key char.
                while (state.index < output.size) {
                    val i2 = indexB + 57
                    indexA = i2 % 128
                    // As in Content, each Method is looked up only on a cache miss, and the
                    // helper's own exception is rethrown in place of the reflective wrapper.
                    val first = try {
                        var m = ReflectionCache.methods.get(1701627852)
                        if (m == null) {
                            val cls = ReflectionCache.loadClass(
                                27 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2012,
                                (33769 - Color.green(0)).toChar()
                            ) as Class<*>
                            val b = encodedData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, b.toInt(), (b - 4).toByte(), name)
                            m = cls.getMethod(name[0] as String, Any::class.java)
                            ReflectionCache.methods.put(1701627852, m)
                        }
                        (m as Method).invoke(null, state) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    val second = try {
                        var m = ReflectionCache.methods.get(1686150497)
                        if (m == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val classArg = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 55
                            val indexArg = ImageFormat.getBitsPerPixel(0) + 1093
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = ReflectionCache.loadClass(
                                classArg,
                                indexArg,
                                (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, 0, 0, name)
                            m = cls.getMethod(name[0] as String, Any::class.java)
                            ReflectionCache.methods.put(1686150497, m)
                        }
                        (m as Method).invoke(null, state) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // The index state.index % 4 cycles through the first four seed chars, so when
                    // the input has four or more chars the seed needs at least four. For example,
                    // step 5 reads seedCopy[1].
                    val mixIndex = seedCopy[state.index % 4].code * 32718
                    val keyChar = keyCopy[first]
                    try {
                        var m = ReflectionCache.methods.get(1798546916)
                        if (m == null) {
                            val classArg = Drawable.resolveOpacity(0, 0) + 28
                            val indexArg = View.combineMeasuredStates(0, 0) + 2522
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                classArg,
                                indexArg,
                                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 5643).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, 3, 0, name)
                            m = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(1798546916, m)
                        }
                        (m as Method).invoke(null, state, mixIndex, keyChar.code)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    val mixValue = seedCopy[second].code * 32718
                    val valueChar = keyCopy[first]
                    val mapped = try {
                        var m = ReflectionCache.methods.get(44862285)
                        if (m == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 27,
                                2439 - android.os.Process.getGidForName(""),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, 2, 0, name)
                            m = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(44862285, m)
                        }
                        (m as Method).invoke(null, mixValue, valueChar.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // Writing back at index second makes each step depend on the earlier ones, so
                    // the output chars must be produced strictly in order.
                    keyCopy[second] = mapped
                    seedCopy[second] = state.value
                    val outIndex = state.index
                    val inputChar = input[state.index]
                    // The output char is the input char XORed with the updated seed char and the
                    // three unmasked keys. The int and char keys are narrowed first, and the final
                    // toChar keeps the low 16 bits.
                    val mixed = (seedCopy[second].code xor inputChar.code).toLong() xor (longKey xor -0x4caf86ae08760ea7L)
                    output[outIndex] = ((intKey.toLong() xor -0x4caf86ae08760ea7L).toInt().toLong() xor mixed xor
                            (charKey.code.toLong() xor -0x4caf86ae08760ea7L).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index++
                }
                result[0] = String(output)
            }
        }

        /**
         * Returns the stored code and updates the counters. Starting from branchCounter 0: i1 is
         * 17, branchState becomes 17, i4 is 98, and branchCounter becomes 98. Since 98 is even, no
         * exception is thrown.
         */
        fun getCode(): Int {
            val i1 = branchCounter + 17
            val i2 = i1 % 128
            branchState = i2
            val value = code
            val i4 = i2 + 81
            branchCounter = i4 % 128
            if (i4 % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * Two Code instances are equal exactly when their integers match, and any other type is
         * unequal.
         */
        override fun equals(other: Any?): Boolean {
            var state = branchState
            val i1 = state + 71
            branchCounter = i1 % 128
            if (this === other) return true
            if (other !is Code) {
                state += 87
                branchCounter = state % 128
                return false
            }
            return code == other.code
        }

        /**
         * Integer.hashCode returns the int itself, so Code(7) hashes to 7, consistent with equals.
         */
        override fun hashCode(): Int {
            val i1 = branchCounter + 17
            branchState = i1 % 128
            val result = Integer.hashCode(code)
            val i3 = branchState + 47
            branchCounter = i3 % 128
            return result
        }

        override fun toString(): String {
            // shift reaches decode as z, which is added to the third key char before the loop.
            val length = PointF.length(0.0f, 0.0f)
            val shift = -701453850 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            // mask reaches decode as position, which is XORed into the first seed char.
            val mask = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
            val result = arrayOfNulls<Any>(1)
            decode(shift, "\u0000\u0000\u0000\u0000", "", "", mask, result)
            // The interned label is followed by the integer, so Code(5) gives the label followed
            // by 5.
            val text = (result[0] as String).intern() + code + ""
            val i2 = branchState + 83
            branchCounter = i2 % 128
            return text
        }
    }

}
