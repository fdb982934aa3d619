/*
 * Holds a mutable string-to-string map and an identifier string, and serves both through the
 * ParameterSource getters. The no-argument constructor seeds the map with one entry and sets the
 * identifier, with every string produced by the companion's decoding routines. putFirst and
 * putSecond write a caller's value into that same map under decoded keys. equals, hashCode and
 * toString combine the map and the identifier. Each instance method also advances the shared
 * companion counters slotA and slotB modulo 128, and the companion init block sets the byte table
 * and keys before it decodes any label.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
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
 * The primary constructor is private, so instances come from the no-argument constructor;
 * getParameters hands out parameterMap itself, so changes a caller makes through it show up in
 * equals, hashCode and toString.
 */
class CaptureParameters private constructor(
    private val parameterMap: MutableMap<String, String>,
    private val identifierValue: String
) : ParameterSource {

    /**
     * Each decode call writes its string into slot 0 of a one-element array, which is read back
     * and interned; the length argument comes from platform calls with fixed inputs, e.g.
     * View.combineMeasuredStates(0, 0) is 0, so 12 characters are requested for the key.
     */
    constructor() : this(
        mutableMapOf(
            (arrayOfNulls<Any>(1)
                .also { decodeInts(intArrayOf(), 12 - View.combineMeasuredStates(0, 0), it) }[0] as String)
                .intern() to (arrayOfNulls<Any>(1)
                .also { decodeChars("", ExpandableListView.getPackedPositionGroup(0L), it) }[0] as String)
                .intern()
        ),
        (arrayOfNulls<Any>(1)
            .also { decodeInts(intArrayOf(), Color.alpha(0) + 19, it) }[0] as String)
            .intern()
    )

    override fun getParameters(): MutableMap<String, String> {
        // Counter arithmetic only, e.g. slotB = 1 gives step 26, so slotA becomes 26, then next =
        // 26 + 57 = 83 and slotB becomes 83.
        val step = slotB + 25
        var next = step % 128
        slotA = next
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        // The live map is returned rather than a copy, so putFirst and putSecond write through
        // this reference.
        val result = this.parameterMap
        next += 57
        slotB = next % 128
        return result
    }

    override fun getIdentifier(): String {
        // Only slotB is advanced here, from slotA + 75 modulo 128; the returned identifier is
        // fixed at construction.
        val step = slotA + 75
        slotB = step % 128
        val result = this.identifierValue
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Stores value under a key chosen by decodeInts; an existing entry with that key is replaced,
     * since the map assignment overwrites.
     */
    fun putFirst(value: String) {
        val step = slotB + 51
        slotA = step % 128
        val target = getParameters()
        val keyOut = arrayOfNulls<Any>(1)
        // The parity of step picks the requested key length: TextUtils.lastIndexOf on an empty
        // string yields -1, so an odd step asks for 35 characters and an even one for 5, e.g.
        // slotB = 83 gives step 134, which is even.
        if (step % 2 != 0) {
            decodeInts(intArrayOf(), TextUtils.lastIndexOf("", 'D', 0, 0) + 36, keyOut)
        } else {
            decodeInts(intArrayOf(), TextUtils.lastIndexOf("", '0', 0, 0) + 6, keyOut)
        }
        target[(keyOut[0] as String).intern()] = value
        slotA = (slotB + 49) % 128
    }

    /**
     * Same pattern as putFirst with a different key source; Gravity.getAbsoluteGravity(0, 0) is 0,
     * so an odd step requests 69 characters and an even step 7.
     */
    fun putSecond(value: String) {
        val step = slotB + 53
        slotA = step % 128
        val target = getParameters()
        val keyOut = arrayOfNulls<Any>(1)
        if (step % 2 != 0) {
            decodeInts(intArrayOf(), Gravity.getAbsoluteGravity(0, 0) + 69, keyOut)
        } else {
            decodeInts(intArrayOf(), 7 - Gravity.getAbsoluteGravity(0, 0), keyOut)
        }
        target[(keyOut[0] as String).intern()] = value
        // Unlike putFirst, this tail updates slotB from slotA.
        slotB = (slotA + 87) % 128
    }

    /**
     * Two instances are equal when their maps are equal entry by entry and their identifiers
     * match; a reference match short-circuits, and any non-CaptureParameters argument, including
     * null, gives false.
     */
    override fun equals(other: Any?): Boolean {
        var base = slotB
        slotA = (base + 89) % 128
        if (this === other) {
            return true
        }
        if (other is CaptureParameters) {
            if (this@CaptureParameters.getParameters() != other.getParameters()) {
                slotA = (slotB + 49) % 128
                return false
            }
            return this@CaptureParameters.getIdentifier() == other.getIdentifier()
        }
        base += 107
        slotA = base % 128
        return false
    }

    override fun hashCode(): Int {
        slotB = (slotA + 73) % 128
        // Combines the map hash and identifier hash as 31 * map + identifier, so objects that
        // equals accepts hash alike.
        val result = this@CaptureParameters.getParameters().hashCode() * 31 +
                this@CaptureParameters.getIdentifier().hashCode()
        val step = slotB + 45
        slotA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Builds prefix, map text, separator and identifier, with prefix and separator decoded on
     * every call rather than cached.
     */
    override fun toString(): String {
        val prefix = (arrayOfNulls<Any>(1)
            .also { decodeInts(intArrayOf(), 26 - KeyEvent.keyCodeFromString(""), it) }[0] as String)
            .intern()
        val parametersText = this@CaptureParameters.getParameters().toString()
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        // Maps the sign of packed to -1, 0 or 1 and adds one, so the separator length is 0, 1 or
        // 2.
        val separatorLength = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1
        val separator = (arrayOfNulls<Any>(1)
            .also { decodeChars("", separatorLength, it) }[0] as String)
            .intern()
        val text = prefix + parametersText + separator + this@CaptureParameters.getIdentifier() + ""
        val step = slotB + 33
        slotA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Shared state for all instances: a byte table for decodeBytes, counters cipherTick and
     * cipherTock used by the decoders, counters slotA and slotB used by instance methods, and the
     * keys longKey and intKey.
     */
    companion object Marker {
        private var stringBytes: ByteArray? = null
        private var bytesSeed = 0

        private var cipherTick = 0
        private var cipherTock = 0
        private var slotA = 0
        private var slotB = 0

        private var longKey: Long = 0L
        private var intKey: IntArray? = null

        @kotlin.Deprecated(message = "")
        @JvmField
        var labelA: String

        @kotlin.Deprecated(message = "")
        @JvmField
        var labelB: String

        @kotlin.Deprecated(message = "")
        @JvmField
        var labelC: String

        @kotlin.Deprecated(message = "")
        @JvmField
        var labelD: String

        @kotlin.Deprecated(message = "")
        @JvmField
        var labelE: String

        /**
         * Order matters: initBytes and initKeys must run before the label decodes, because
         * decodeInts reads intKey and stringBytes during its reflective lookups.
         */
        init {
            initBytes()
            cipherTick = 0
            cipherTock = 1
            slotA = 0
            slotB = 1
            initKeys()

            labelA = (arrayOfNulls<Any>(1)
                .also { decodeInts(intArrayOf(), TextUtils.indexOf("", '0') + 8, it) }[0] as String)
                .intern()

            labelB = (arrayOfNulls<Any>(1)
                .also { decodeInts(intArrayOf(), ImageFormat.getBitsPerPixel(0) + 20, it) }[0] as String)
                .intern()

            labelC = (arrayOfNulls<Any>(1)
                .also { decodeInts(intArrayOf(), 5 - ExpandableListView.getPackedPositionGroup(0L), it) }[0] as String)
                .intern()

            labelD = (arrayOfNulls<Any>(1)
                .also { decodeChars("", ViewConfiguration.getMaximumDrawingCacheSize() shr 24, it) }[0] as String)
                .intern()

            labelE = (arrayOfNulls<Any>(1)
                .also { decodeInts(intArrayOf(), 11 - MotionEvent.axisFromString(""), it) }[0] as String)
                .intern()

            // Leaves slotA at 96 when slotB is 1, the value set just above.
            slotA = (slotB + 95) % 128
        }

        private fun initBytes() {
            stringBytes = byteArrayOf()
            bytesSeed = 108
        }

        private fun initKeys() {
            intKey = intArrayOf()
            longKey = 1183270146029701149L
        }

        // Decodes a string from a char seed; the mixing steps run through reflectively loaded methods.
        private fun decodeChars(source: String?, length: Int, out: Array<Any?>) {
            // Only the counters and the char array depend on source being non-null; a null source
            // still reaches CharCipherState.expand with a null array.
            val chars: CharArray? = if (source != null) {
                val step = cipherTick + 29
                cipherTock = step % 128
                source.toCharArray()
            } else {
                null
            }
            val state = CharCipherState()
            // expand derives the working char array from longKey XORed with a fixed mask, plus the
            // source chars and requested length; the first four chars act as a repeating key for
            // the rest.
            val decoded = CharCipherState.expand(longKey xor 0xc6df1a4dd63d7407uL.toLong(), chars, length)
            state.index = 4
            // Each char from index 4 on is XORed with decoded[index % 4] and passed with its
            // zero-based offset and longKey to a reflective method whose Char result replaces it;
            // the loop ends only if the second reflective call advances state.index, since nothing
            // else here changes it.
            while (state.index < decoded.size) {
                val step = cipherTock + 63
                cipherTick = step % 128
                state.offset = state.index - 4
                val position = state.index
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = longKey
                val decodedChar = try {
                    // Methods are cached in MethodCache.methods under a fixed int id, so the class
                    // load and name lookup run only on the first miss.
                    var method = MethodCache.methods.get(-1754741379)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = MethodCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 44,
                            (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 719,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val count = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toShort(), count.toInt(), (count.toInt() or 0x10).toShort(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String, Long::class.java, Long::class.java, Long::class.java
                        )
                        MethodCache.methods.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap thrown exceptions in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception to callers.
                    throw e.cause ?: e
                }
                decoded[position] = decodedChar
                try {
                    var method = MethodCache.methods.get(1104599672)
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = MethodCache.loadClass(
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 27,
                            2277 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val count = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toShort(), count.toInt(), (count.toInt() or 0xc).toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(1104599672, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four leading key chars are dropped, so the result is decoded.size - 4 characters
            // long.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Decodes a string from packed int blocks with a 16-round Feistel scheme.
        private fun decodeInts(data: IntArray, length: Int, out: Array<Any?>) {
            // Each pass over intKey runs every element through a cached reflective Int-to-Int
            // method; the first transformed array only fixes count, and the second supplies the
            // schedule.
            val state = BlockCipherState()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)

            var keys = intKey
            if (keys != null) {
                val step = cipherTick + 69
                cipherTock = step % 128
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    val tick = cipherTock + 13
                    cipherTick = tick % 128
                    val key = keys[i]
                    val transformedKey = try {
                        var method = MethodCache.methods.get(317792223)
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                52 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                KeyEvent.keyCodeFromString("") + 2123,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            val seed: Byte = -1
                            val count = (seed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(seed.toShort(), count.toInt(), (count + 3).toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.java)
                            MethodCache.methods.put(317792223, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = transformedKey
                }
                keys = transformed
            }
            val count = keys!!.size
            val schedule = IntArray(count)

            var source = intKey
            if (source != null) {
                val step = cipherTock + 67
                cipherTick = step % 128
                val copy = IntArray(source.size)
                // When step is odd the copy starts at index 1, leaving copy[0] at its default 0.
                var i = if (step % 2 != 0) 1 else 0
                while (i < source.size) {
                    val tick = cipherTick + 51
                    cipherTock = tick % 128
                    val key = source[i]
                    val transformedKey = try {
                        var method = MethodCache.methods.get(317792223)
                        if (method == null) {
                            val realtime = SystemClock.elapsedRealtimeNanos()
                            val cls = MethodCache.loadClass(
                                51 - TextUtils.lastIndexOf("", '0', 0, 0),
                                2123 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val seed: Byte = -1
                            val keyCount = (seed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(seed.toShort(), keyCount.toInt(), (keyCount + 3).toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.java)
                            MethodCache.methods.put(317792223, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[i] = transformedKey
                    i++
                }
                source = copy
            }
            // The schedule takes the first count entries; the round loop reads schedule[0] through
            // schedule[17], so it needs at least 18.
            System.arraycopy(source, 0, schedule, 0, count)

            state.position = 0
            while (state.position < data.size) {
                // Each block is two ints split into four 16-bit chars and regrouped into two
                // 32-bit halves, e.g. data[p] = 0x12345678 gives block[0] = 0x1234, block[1] =
                // 0x5678 and left = 0x12345678.
                block[0] = (data[state.position] shr 16).toChar()
                block[1] = data[state.position].toChar()
                block[2] = (data[state.position + 1] shr 16).toChar()
                block[3] = data[state.position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The schedule is reversed before the rounds and reversed back after them, so
                // every block starts from the same key order.
                BlockCipherState.reverseSchedule(schedule)
                // Each of the 16 rounds XORs left with a schedule word, runs
                // BlockCipherState.round on it, hands the result to a reflective combiner with the
                // state, then shifts right into left and stores the combiner output in right.
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    val mixed = BlockCipherState.round(state.left)
                    val roundValue = try {
                        var method = MethodCache.methods.get(2090314269)
                        if (method == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val cls = MethodCache.loadClass(
                                (if (complex > 0f) 1 else if (complex == 0f) 0 else -1) + 46,
                                Color.argb(0, 0, 0, 0) + 1939,
                                (61820 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val seed: Byte = -1
                            val keyCount = (seed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(seed.toShort(), keyCount.toInt(), keyCount.toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String, Any::class.java, Int::class.java, Any::class.java, Any::class.java
                            )
                            MethodCache.methods.put(2090314269, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = roundValue
                }
                // Undoes the last round's swap, then whitens right with schedule[16] and left with
                // schedule[17].
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor schedule[16]
                state.left = state.left xor schedule[17]

                // ushr keeps the high 16 bits free of sign extension when left or right is
                // negative.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.reverseSchedule(schedule)
                // Output is written at position * 2, four chars per block, so position counts ints
                // and must move by two per block; only the reflective call below can move it.
                result[state.position * 2] = block[0]
                result[state.position * 2 + 1] = block[1]
                result[state.position * 2 + 2] = block[2]
                result[state.position * 2 + 3] = block[3]
                try {
                    var method = MethodCache.methods.get(-354853043)
                    if (method == null) {
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = (MethodCache.loadClass(
                            62 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1),
                            View.getDefaultSize(0, 0) + 3289,
                            (Color.blue(0) + 43519).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-354853043, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of the decoded buffer become the string, which trims
            // padding in the last block.
            res(out, String(result, 0, length))
        }

        /**
         * Writes the result into the caller's one-element output array, matching how the other
         * decoders return strings.
         */
        private fun res(out: Array<Any?>, value: String) {
            out[0] = value
        }

        // Builds a short method name from the byte table.
        private fun decodeBytes(
            seedIndex: Short, count: Int, offset: Short, out: Array<Any?>
        ) {
            // Builds count * 4 + 1 bytes: the first byte is 118 - offset, and each later byte is
            // the previous value minus the next table entry, with index starting at seedIndex + 4.
            var value = 118 - offset
            var index = seedIndex + 4
            val bytes = stringBytes
            val size = count * 4 + 1
            val result = ByteArray(size)
            var position = 0
            // A missing table lowers the start value by size before the first byte is written.
            if (bytes == null) {
                value += -size
            }
            while (true) {
                result[position] = value.toByte()
                position++
                index++
                if (position == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += -bytes!![index]
            }
        }
    }
}
