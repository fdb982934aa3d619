/*
 * Holds a capture's display options, signing key, session id and label, and copies nine boolean
 * settings from the options and the key when it is built. Equality and hashing use only the four
 * constructor values, never the copied flags. Two getters go through dispatch, whose selector pair
 * decides whether flagC or flagI comes back. toString builds its text around four separator
 * strings produced by decodeString. decodeString reads the companion's byte or short tables and
 * looks up helper methods by reflection, caching each one in ReflectionCache under an integer key
 * so later calls skip the lookup.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureSummary(
    private val options: DisplayOptions,
    private val signingKey: SigningKey,
    private val sessionId: String,
    private val label: String,
) {
    /**
     * Each flag starts as false, but init overwrites all nine. Booleans are immutable, so these
     * fields keep the values read at construction and do not follow later changes in options or
     * signingKey.
     */
    private var flagA: Boolean? = false
    private var flagB: Boolean? = false
    private var flagC: Boolean? = false
    private var flagD: Boolean? = false
    private var flagE: Boolean? = false
    private var flagF: Boolean? = false
    private var flagG: Boolean? = false
    private var flagH: Boolean? = false
    private var flagI: Boolean? = false

    init {
        flagA = options.isFlagA()
        flagB = options.isFlagB()
        flagC = options.isFlagC()
        flagD = options.isFlagD()
        flagE = options.isFlagE()
        // flagF is the only option flag not read with a direct isFlag call. It comes from
        // DisplayOptions.resolve, given the options and their identity hash. The cast throws
        // ClassCastException if resolve returns a non-null value that is not a Boolean.
        flagF = DisplayOptions.resolve(arrayOf<Any?>(options), -2055595138, 2055595138, System.identityHashCode(options)) as Boolean?
        flagG = options.isFlagG()
        // The last two flags come from signingKey rather than options.
        flagH = signingKey.isFlagH()
        flagI = signingKey.isFlagI()
    }

    fun getSessionIdValue(): String = sessionId

    fun getLabelValue(): String = label

    fun getFlagAValue(): Boolean? = flagA

    fun getFlagBValue(): Boolean? = flagB

    fun getFlagDValue(): Boolean? = flagD

    fun getFlagEValue(): Boolean? = flagE

    fun getFlagFValue(): Boolean? = flagF

    fun getFlagGValue(): Boolean? = flagG

    fun getFlagHValue(): Boolean? = flagH

    /**
     * The selectors sum to 1, so dispatch calls readSessionFlag and this returns flagC.
     */
    fun getSessionFlag(): Boolean? =
        dispatch(arrayOf<Any?>(this), -544685169, 544685170, System.identityHashCode(this)) as Boolean?

    fun getNestedFlag(): Boolean? =
        dispatch(arrayOf<Any?>(this), 991643043, -991643043, System.identityHashCode(this)) as Boolean?

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureSummary) return false

        // The flag fields are not compared. Two instances built from equal inputs are equal,
        // matching what hashCode combines.
        if (options != other.options) return false
        if (signingKey != other.signingKey) return false
        if (sessionId != other.sessionId) return false
        if (label != other.label) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 fold over the same four values that equals compares, so
        // equal instances always hash alike.
        var result = options.hashCode()
        result = 31 * result + signingKey.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    override fun toString(): String {
        // Each of the four decodeString calls gets a key, seed, offset, length and add key. Each
        // argument is a constant shifted by the result of a platform call, so the decoded text
        // depends on those calls.
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val firstXorKey = (-54 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toByte()
        val minVolume = AudioTrack.getMinVolume()
        val firstSeed = 1023839221 + (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val firstOffset = 709331309 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val firstLength = -96 - (ViewConfiguration.getTapTimeout() shr 16)
        val firstAddKey = (Drawable.resolveOpacity(0, 0) + 83).toShort()
        val first = arrayOfNulls<Any>(1)
        // decodeString writes its result into slot 0 of the one-element array. On success that
        // slot holds the builder's string; on failure the exception escapes before the cast.
        decodeString(firstXorKey, firstSeed, firstOffset, firstLength, firstAddKey, first)
        // intern returns the canonical pooled instance of the decoded text.
        val prefix = (first[0] as String).intern()
        val optionsText = options.toString()

        val secondXorKey = (-121 - ImageFormat.getBitsPerPixel(0)).toByte()
        val secondSeed = 1023839182 - Color.green(0)
        val secondOffset = 709331331 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val pointLength = PointF.length(0.0f, 0.0f)
        val secondLength = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 96
        val secondAddKey = (-75 - TextUtils.indexOf("", '0', 0, 0)).toShort()
        val second = arrayOfNulls<Any>(1)
        decodeString(secondXorKey, secondSeed, secondOffset, secondLength, secondAddKey, second)
        val optionsSeparator = (second[0] as String).intern()
        val signingKeyText = signingKey.toString()

        val thirdXorKey = (67 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toByte()
        val thirdSeed = 1023839182 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val thirdOffset = TextUtils.indexOf("", "", 0, 0) + 709331345
        val thirdLength = TextUtils.lastIndexOf("", '0', 0, 0) - 95
        val threadTime = SystemClock.currentThreadTimeMillis()
        val thirdAddKey = (-23 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toShort()
        val third = arrayOfNulls<Any>(1)
        decodeString(thirdXorKey, thirdSeed, thirdOffset, thirdLength, thirdAddKey, third)
        val signingKeySeparator = (third[0] as String).intern()

        val fourthXorKey = ((android.os.Process.myTid() shr 22) + 74).toByte()
        val fourthSeed = 1023839182 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val fourthOffset = (ViewConfiguration.getLongPressTimeout() shr 16) + 709331356
        val fourthLength = -97 - android.os.Process.getGidForName("")
        val maxVolume = AudioTrack.getMaxVolume()
        val fourthAddKey = (-42 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort()
        val fourth = arrayOfNulls<Any>(1)
        decodeString(fourthXorKey, fourthSeed, fourthOffset, fourthLength, fourthAddKey, fourth)

        // The pieces come in this order: decoded prefix, options text, separator, key text,
        // separator, session id, separator, label, closing parenthesis.
        return prefix + optionsText + optionsSeparator + signingKeyText + signingKeySeparator + sessionId +
            (fourth[0] as String).intern() + label + ")"
    }

    companion object {
        /**
         * MASK is XORed with table entries and with the three Int keys. After toInt only its low
         * 32 bits count, and after toByte or toShort only its low 8 or 16.
         */
        private const val MASK = 0x7b7b95aab8e3683dL

        /**
         * This is shared state for all instances. decodeString and buildName read keyBytes,
         * byteTable and shortTable, while seedKey, lengthKey and offsetKey are passed to reflected
         * helpers or XORed with MASK first.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed: Int = 154
        private var shortTable: ShortArray? = null
        private var seedKey: Int = 2048531555
        private var lengthKey: Int = -1193056158
        private var offsetKey: Int = 1834688174
        private var byteTable: ByteArray? = byteArrayOf()

        // Picks the flag reader from the sum of the first two selectors.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            // The expression reduces to first + second with 32-bit wraparound, because the hash
            // terms cancel out. For example, getSessionFlag passes -544685169 and 544685170, which
            // sum to 1, so the result is flagC. getNestedFlag's pair sums to 0, so the result is
            // flagI.
            val notHash = hash.inv()
            return if (first * 217 + second * -215 + (first or hash).inv() * 216 +
                (second.inv() or first or notHash) * -216 + ((first or notHash).inv() or second) * 216 != 1
            ) readFlagDefault(args) else readSessionFlag(args)
        }

        private fun readSessionFlag(args: Array<Any?>): Boolean? {
            // args[0] must be a CaptureSummary, or the cast throws.
            val capture = args[0] as CaptureSummary
            return capture.flagC
        }

        private fun readFlagDefault(args: Array<Any?>): Boolean? {
            val capture = args[0] as CaptureSummary
            return capture.flagI
        }

        // Decodes an obfuscated string from the byte or short table, resolving helpers through reflection.
        private fun decodeString(xorKey: Byte, seed: Int, offset: Int, lengthSeed: Int, addKey: Short, out: Array<Any?>) {
            try {
                // state carries index, counter, current and previous characters across the
                // reflected appender call and the loop.
                val state = DecoderState()
                val builder = StringBuilder()
                // The length resolver is cached under key -788997336. The index resolver further
                // down uses the same key, so whichever lookup runs first fills the cache for both.
                var lengthMethod = ReflectionCache.methods.get(-788997336)
                if (lengthMethod == null) {
                    val lengthClass = ReflectionCache.loadClass(
                        55 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        ExpandableListView.getPackedPositionType(0L) + 1037,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                    ) as Class<*>
                    val start = (-keyBytes!![1]).toByte()
                    val next = (start + 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildName(start, next, (next - 2).toByte(), name)
                    lengthMethod = lengthClass.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(-788997336, lengthMethod)
                }
                // A result of -1 marks a length that must be read from the tables instead.
                var count = (lengthMethod as Method).invoke(null, lengthSeed, lengthKey) as Int
                val wrapped = count == -1
                // Each byteTable entry is converted through the reflected one-argument method. The
                // converted copy is only checked for null afterward; the read at position uses the
                // unconverted byteTable.
                if (wrapped) {
                    var table = byteTable
                    if (table != null) {
                        val converted = ByteArray(table.size)
                        for (index in table.indices) {
                            val raw = table[index]
                            var converter = ReflectionCache.methods.get(1731179746)
                            if (converter == null) {
                                val gravity = Gravity.getAbsoluteGravity(0, 0) + 28
                                val bits = 2687 - ImageFormat.getBitsPerPixel(0)
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val converterClass = ReflectionCache.loadClass(
                                    gravity,
                                    bits,
                                    ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar(),
                                ) as Class<*>
                                val key = keyBytes!![1]
                                val name = arrayOfNulls<Any>(1)
                                buildName((-key).toByte(), key, (key - 1).toByte(), name)
                                converter = converterClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1731179746, converter)
                            }
                            converted[index] = (converter as Method).invoke(null, raw.toInt()) as Byte
                        }
                        table = converted
                    }
                    // With a byte table, the length is the masked entry at the resolved position
                    // plus the masked lengthKey, cut to a byte. Otherwise it is the masked
                    // shortTable entry at offset plus masked offsetKey, plus masked lengthKey, cut
                    // to a short.
                    count = if (table != null) {
                        val source = byteTable
                        var indexMethod = ReflectionCache.methods.get(-788997336)
                        if (indexMethod == null) {
                            val indexClass = ReflectionCache.loadClass(
                                54 - android.os.Process.getGidForName(""),
                                1037 - TextUtils.indexOf("", "", 0, 0),
                                TextUtils.indexOf("", "", 0).toChar(),
                            ) as Class<*>
                            val start = (-keyBytes!![1]).toByte()
                            val next = (start + 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildName(start, next, (next - 2).toByte(), name)
                            indexMethod = indexClass.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-788997336, indexMethod)
                        }
                        val position = (indexMethod as Method).invoke(null, offset, offsetKey) as Int
                        ((source!![position].toLong() xor MASK).toInt().toByte() + (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
                    } else {
                        ((shortTable!![offset + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                            (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                    }
                }
                // A count of zero or less leaves the builder empty, so out[0] becomes an empty
                // string.
                if (count > 0) {
                    // Reading starts near the top of the range and state.index goes down by one
                    // for each character. When the count came from a table, the start moves up by
                    // one.
                    state.index = offset + count - 2 + (offsetKey.toLong() xor MASK).toInt() + (if (wrapped) 1 else 0)
                    var appender = ReflectionCache.methods.get(-1387297828)
                    if (appender == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val appenderClass = ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 28,
                            (ViewConfiguration.getScrollBarSize() shr 8) + 3029,
                            (KeyEvent.keyCodeFromString("") + 32616).toChar(),
                        ) as Class<*>
                        val start = (-keyBytes!![1]).toByte()
                        val next = (start + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildName(start, next, next, name)
                        appender = appenderClass.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                        )
                        ReflectionCache.methods.put(-1387297828, appender)
                    }
                    ((appender as Method).invoke(null, state, seed, seedKey, builder) as StringBuilder).append(state.current)
                    state.previous = state.current
                    var table = byteTable
                    if (table != null) {
                        // This masked copy only feeds the null test. The loop reads byteTable
                        // directly and masks each entry itself.
                        val decoded = ByteArray(table.size)
                        for (index in table.indices) {
                            decoded[index] = (table[index].toLong() xor MASK).toInt().toByte()
                        }
                        table = decoded
                    }
                    val useBytes = table != null
                    state.counter = 1
                    // Each later character is the previous character's code plus ((masked entry +
                    // addKey), cut to a byte or short) XOR xorKey. The result is count characters
                    // in total, with counter starting at 1 because the first is already appended.
                    while (state.counter < count) {
                        if (useBytes) {
                            val value = (byteTable!![state.index--].toLong() xor MASK).toInt().toByte()
                            state.current = (state.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                            state.current = (state.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.counter++
                    }
                }
                out[0] = builder.toString()
            } catch (e: Throwable) {
                // The cause is rethrown when one exists, such as the target exception inside a
                // reflective wrapper, so callers see the underlying failure.
                throw e.cause ?: e
            }
        }

        // Builds a reflective member name from the key bytes.
        private fun buildName(start: Byte, first: Byte, size: Byte, out: Array<Any?>) {
            // The output is size*3+1 bytes long. For example, size 2 gives 7 bytes. The first byte
            // is value, and each later byte subtracts keyBytes[index] after index moves forward.
            var index = start + 4
            var value = first + 103
            val source = keyBytes
            val length = size * 3 + 1
            val bytes = ByteArray(length)
            var position = 0
            // When keyBytes is null, the starting value becomes index minus value. If the length
            // is 1, the name returns before keyBytes is indexed.
            if (source == null) {
                value = index + -value
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has length
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -source!![index]
                position = next
            }
        }
    }
}
