/*
 * Builds small string-keyed maps that pair values from AlphaInfo, DirectionInfo and ModeInfo
 * objects with a caller's map and string, where every key is produced at run time by one of two
 * private decoders. decryptWithLongKey walks a prepared character array from index 4, mixing each
 * character with one of the first four and passing it through a helper method found by reflection
 * and cached in MethodCache. decryptWithCharKey runs a 16-round transform over two-character
 * blocks whose mixing step is reflected the same way. Both decoders read key fields that the init
 * block sets through initKeys and initConstants before marker is decoded, so that order matters.
 * Each builder also steps the shared counters chainIndex and chainStep modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Being a Kotlin object, every field below is a single instance shared by all calls and set up
 * once by the init block on first access.
 */
object Algorithm {
    /**
     * Assigned once in init with the char-key decoder, after every key field has been set.
     */
    private val marker: String
    private var xorKeyA: Char = '\u0000'
    private var xorKeyB: Char = '\u0000'
    /**
     * These four counters are updated as (other counter + constant) % 128; they start non-negative
     * and only grow by positive constants, so each stays in 0..127.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var chainIndex: Int = 0
    private var chainStep: Int = 1
    private var longKey: Long = 0L
    private var charKeyA: Char = '\u0000'
    private var charKeyB: Char = '\u0000'
    /**
     * Read by deriveString and by decryptWithLongKey when building a reflected method name;
     * initKeys assigns it before either can run.
     */
    private var keyBytes: ByteArray? = null
    private var keyFlag: Int = 0

    /**
     * Called first in init so keyBytes holds an array before any decoder reaches deriveString or
     * the keyBytes!! read.
     */
    @JvmStatic
    private fun initKeys() {
        keyBytes = ByteArray(0)
        keyFlag = 0b1101010
    }

    @JvmStatic
    fun buildAlphaMap(
        alpha: AlphaInfo,
        map: Map<String, Any?>,
        s: String
    ): Map<String, Any?> {
        val unusedB = 2 % 2
        val unusedA = chainStep + 111
        // With the initial chainStep of 1, this gives chainIndex = 112 % 128 = 112.
        chainIndex = unusedA % 128
        val unusedC = unusedA % 2

        // Each key is decoded on every call and interned, so equal keys share one String instance;
        // mapOf keeps entries in the order listed here.
        val result: Map<String, Any?> = mapOf(
            decryptWithLongKey("", -1 - TextUtils.lastIndexOf("", '0')).intern() to alpha.stateValue(),
            decryptWithCharKey("", ImageFormat.getBitsPerPixel(0) + 5).intern() to s,
            decryptWithLongKey(
                "",
                PointF.length(0.0f, 0.0f)
                    .compareTo(0.0f)
            ).intern() to map
        )
        // Advances chainIndex again after the map is built.
        val next = chainStep + 23
        chainIndex = next % 128
        if (next % 2 != 0) {
            val unusedD = 74 / 0
        }
        return result
    }

    /**
     * Same pattern as buildAlphaMap, but the direction's state goes into an inner map that is then
     * combined with direction.hintValue() through plus, which yields a new map rather than
     * changing the inner one.
     */
    @JvmStatic
    fun buildDirectionMap(
        direction: DirectionInfo,
        map: Map<String, Any?>,
        s: String
    ): Map<String, Any?> {
        val unusedB = 2 % 2
        // With chainIndex at 0, chainStep becomes 27.
        val unusedA = chainIndex + 27
        chainStep = unusedA % 128
        val unusedC = unusedA % 2

        // The third entry's value is itself a decoded constant, not a caller argument, so the map
        // carries a fixed tag next to the caller's string.
        val result: Map<String, Any?> = mapOf(
            decryptWithLongKey("", ImageFormat.getBitsPerPixel(0) + 1).intern() to map,
            decryptWithCharKey("", View.resolveSizeAndState(0, 0, 0) + 7).intern() to (
                mutableMapOf<String, Any?>(
                    decryptWithLongKey(
                        "",
                        ViewConfiguration.getTouchSlop() shr 8
                    ).intern() to direction.stateValue()
                ) + direction.hintValue()
            ),
            decryptWithCharKey("", View.resolveSize(0, 0) + 3).intern() to decryptWithCharKey(
                "",
                16 - TextUtils.lastIndexOf(
                    "",
                    '0',
                    0,
                    0
                )
            ).intern(),
            decryptWithLongKey("", (android.os.Process.getThreadPriority(0) + 20) shr 6).intern() to s
        )
        val next = chainStep + 73
        chainIndex = next % 128
        val nextParity = next % 2
        return result
    }

    /**
     * Like buildAlphaMap, except the caller's map is listed first and the alpha state is wrapped
     * in its own one-entry inner map beside a decoded constant value.
     */
    @JvmStatic
    fun buildAlphaExtraMap(
        alpha: AlphaInfo,
        map: Map<String, Any?>,
        s: String
    ): Map<String, Any?> {
        val unusedB = 2 % 2
        val unusedA = chainStep + 67
        chainIndex = unusedA % 128
        val unusedC = unusedA % 2

        val result: Map<String, Any?> = mapOf(
            decryptWithLongKey("", View.getDefaultSize(0, 0)).intern() to map,
            decryptWithCharKey(
                "",
                7 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            ).intern() to mutableMapOf<String, Any?>(
                decryptWithLongKey(
                    "",
                    android.os.Process.myPid() shr 22
                ).intern() to alpha.stateValue()
            ),
            decryptWithCharKey("", TypedValue.complexToFloat(0).compareTo(0.0f) + 3).intern() to
                decryptWithCharKey("", Color.argb(0, 0, 0, 0) + 17).intern(),
            decryptWithLongKey("", AudioTrack.getMaxVolume().compareTo(0.0f) - 1).intern() to s
        )
        // Unlike the other builders this reads chainIndex and writes chainStep.
        val next = chainIndex + 1
        chainStep = next % 128
        val nextParity = next % 2
        return result
    }

    /**
     * Packs its three arguments into an array and delegates to buildModeMapFromArray, passing the
     * current time as the third int.
     */
    @JvmStatic
    fun buildModeMapWithTime(
        mode: ModeInfo,
        map: Map<String, Any?>,
        s: String
    ): Map<String, Any?> {
        // toInt keeps only the low 32 bits of the millisecond clock, so the value can be negative.
        val timestamp = System.currentTimeMillis().toInt()

        // The cast holds because buildModeMapFromArray returns the Map built by mapOf.
        return buildModeMapFromArray(
            arrayOf(mode, map, s),
            -1986808018,
            1986808018,
            timestamp
        ) as Map<String, Any?>
    }

    /**
     * Puts the mode's alpha, hint and state values plus s2 into one inner map, and places a
     * decoded constant and s at the outer level.
     */
    @JvmStatic
    fun buildModeMap(
        mode: ModeInfo,
        map: Map<String, Any?>,
        s: String,
        s2: String
    ): Map<String, Any?> {
        val unusedB = 2 % 2
        val unusedA = chainStep + 87
        chainIndex = unusedA % 128
        val unusedC = unusedA % 2

        val result: Map<String, Any?> = mapOf(
            decryptWithLongKey(
                "",
                TextUtils.getOffsetBefore("", 0)
            ).intern() to map,
            decryptWithCharKey(
                "",
                7 - (ViewConfiguration.getEdgeSlop() shr 16)
            ).intern() to mutableMapOf<String, Any?>(
                decryptWithLongKey(
                    "",
                    View.getDefaultSize(0, 0)
                ).intern() to mode.alphaValue(),
                decryptWithCharKey(
                    "",
                    View.getDefaultSize(0, 0) + 25
                ).intern() to mode.hintValue(),
                decryptWithLongKey(
                    "",
                    android.os.Process.getElapsedCpuTime().compareTo(0L) - 1
                ).intern() to mode.stateValue(),
                decryptWithCharKey("", TextUtils.indexOf("", '0') + 10).intern() to s2
            ),
            decryptWithCharKey("", View.getDefaultSize(0, 0) + 3).intern() to
                decryptWithCharKey("", SystemClock.elapsedRealtime().compareTo(0L) + 16).intern(),
            decryptWithLongKey("", Color.green(0)).intern() to s
        )
        val next = chainStep + 97
        chainIndex = next % 128
        val nextParity = next % 2
        return result
    }

    /**
     * Unpacks args by position, so callers must pass mode, map and string in that order.
     */
    @JvmStatic
    fun buildModeMapFromArray(
        args: Array<Any?>,
        executionFlagA: Int,
        executionFlagB: Int,
        executionFlagC: Int
    ): Any? {
        // A wrong type at any position throws ClassCastException, and an array shorter than three
        // throws ArrayIndexOutOfBoundsException.
        val mode = args[0] as ModeInfo
        val map = args[1] as Map<String, Any?>
        val s = args[2] as String
        val unusedB = 2 % 2
        val unusedA = chainStep + 65
        chainIndex = unusedA % 128
        val unusedC = unusedA % 2

        // Unlike buildModeMap, all five entries sit at the top level with no inner map.
        val result: Map<String, Any?> = mapOf(
            decryptWithLongKey("", TextUtils.indexOf("", '0', 0) + 1).intern() to mode.alphaValue(),
            decryptWithCharKey(
                "",
                25 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)
            ).intern() to mode.hintValue(),
            decryptWithCharKey("", View.MeasureSpec.makeMeasureSpec(0, 0) + 4).intern() to s,
            decryptWithLongKey(
                "",
                ViewConfiguration.getMaximumDrawingCacheSize() shr 24
            ).intern() to mode.stateValue(),
            decryptWithLongKey("", TextUtils.indexOf("", "", 0)).intern() to map
        )
        // Steps chainStep from the chainIndex just set above.
        val next = chainIndex + 53
        chainStep = next % 128
        val nextParity = next % 2
        return result
    }

    // Builds a reflected member name from the key bytes.
    @JvmStatic
    private fun deriveString(
        offset: Short,
        value: Int,
        length: Short,
        out: Array<Any?>
    ) {
        // The first output byte comes from offset + 99; each later byte adds the next key byte to
        // the running value.
        var current = offset + 99
        // Key reading starts at value * 4 + 4, so keyBytes must hold at least that index plus size
        // - 1 entries whenever size is above 1.
        var keyIndex = value * 4 + 4
        val key = keyBytes
        // Output length is length * 4 + 1; with length 0 a single byte is written and the loop
        // returns before reading any key byte.
        val size = length * 4 + 1
        val derived = ByteArray(size)
        var pos = 0

        if (key == null) {
            val start = keyIndex
            keyIndex++
            current = start + size
        }

        while (true) {
            val next = pos + 1
            // toByte keeps only the low 8 bits of the running value.
            derived[pos] = current.toByte()

            if (next == size) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has size characters.
                out[0] = String(derived, Charsets.ISO_8859_1)
                return
            }

            current += key!![keyIndex]
            keyIndex++
            pos = next
        }
    }

    // Decodes an obfuscated string with the long key; each character goes through a reflected helper.
    @JvmStatic
    private fun decryptWithLongKey(
        input: String,
        magic: Int
    ): String {
        val unusedB = 2 % 2
        val unusedA = stateB + 87
        stateA = unusedA % 128
        val unusedC = unusedA % 2

        val inputChars = input.toCharArray()
        val state = LongCipherState()
        // prepare receives longKey XORed with a fixed constant; its result holds a four-character
        // pad at indices 0..3 followed by the characters to decode.
        val decoded = LongCipherState.prepare(longKey xor 0xc6df_1a4d_d63d_7407uL.toLong(), inputChars, magic)
        // Decoding starts past the pad, which stays untouched and feeds the XOR below.
        state.cursor = 4

        while (state.cursor < decoded.size) {
            val step = stateB + 91
            stateA = step % 128
            val stepParity = step % 2
            state.offset = state.cursor - 4
            val position = state.cursor
            // Each character is XORed with pad slot cursor % 4; for example cursor 6 uses slot 2.
            val mixed = (decoded[state.cursor].code xor decoded[state.cursor % 4].code).toLong()
            val offset = state.offset.toLong()
            val key = longKey

            try {
                // The Method is cached under a fixed id, so class lookup and name derivation
                // happen only on the first call and later calls reuse the cached Method.
                var method = MethodCache.methods.get(-1754741379)
                if (method == null) {
                    val cls = MethodCache.resolveClass(
                        45 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                        SystemClock.uptimeMillis().compareTo(0L) + 719,
                        View.combineMeasuredStates(0, 0).toChar()
                    ) as Class<*>
                    // The name's offset and length come from the first key byte; the byte
                    // conversions wrap values outside -128..127.
                    val nameOffset = (keyBytes!![0] - 1).toByte()
                    val nameLength = (nameOffset - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    deriveString(nameOffset.toShort(), nameLength.toInt(), nameLength.toShort(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(-1754741379, method)
                }
                // The helper's result overwrites the same position in place, leaving earlier
                // output and the pad as they are.
                decoded[position] = (method as Method).invoke(null, mixed, offset, key) as Char
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException; rethrowing
                // the cause makes callers see the helper's own exception.
                throw e.cause ?: e
            }

            try {
                // This second helper gets the state object; cursor is not changed anywhere else in
                // this loop, so the loop ends only if the helper advances it.
                var method = MethodCache.methods.get(1104599672)
                if (method == null) {
                    val cls = MethodCache.resolveClass(
                        28 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        MotionEvent.axisFromString("") + 2278,
                        KeyEvent.keyCodeFromString("").toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    deriveString(7, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods.put(1104599672, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Drops the four pad characters from the returned string.
        val result = String(decoded, 4, decoded.size - 4)
        val tail = stateB + 5
        stateA = tail % 128
        val tailParity = tail % 2
        return result
    }

    // Decodes an obfuscated string two characters at a time over 16 rounds with the char keys.
    @JvmStatic
    private fun decryptWithCharKey(
        s: String,
        length: Int
    ): String {
        val unusedB = 2 % 2
        val chars = s.toCharArray()
        val state = CharCipherState()
        val decoded = CharArray(chars.size)
        state.index = 0
        val block = CharArray(2)

        // Each pass reads index and index + 1, so the input needs an even number of characters.
        while (state.index < chars.size) {
            block[0] = chars[state.index]
            block[1] = chars[state.index + 1]
            // sum starts at 58224 and falls by 40503 each round in Int arithmetic; after the first
            // round it is 17721.
            var sum = 58224
            var round = 0

            while (round < 16) {
                val step = stateB + 105
                stateA = step % 128
                val stepParity = step % 2
                val right = block[1]
                val left = block[0]
                // The key char is XORed with a 64-bit constant and then cut back to a Char,
                // keeping only the low 16 bits.
                val leftMix = (left.code + sum) xor
                    ((left.code shl 4) + (xorKeyA.code.toLong() xor 0xfcc2_5b32_ffb1_3905uL.toLong()).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val roundKeyB = charKeyB

                // The new right half comes from the reflected helper, given the old right, the
                // left-side mix, the shifted left and charKeyB.
                val newRight = try {
                    var method = MethodCache.methods.get(622510083)
                    if (method == null) {
                        val cls = MethodCache.resolveClass(
                            TextUtils.getTrimmedLength("") + 44,
                            TextUtils.indexOf("", "", 0) + 517,
                            AudioTrack.getMinVolume().compareTo(0.0f).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        deriveString(0, 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, right.code, leftMix, leftShift, roundKeyB.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The right half is stored before the left is recomputed, so rightMix below uses
                // this round's new right value.
                block[1] = newRight

                val nextLeft = block[0]
                val rightMix = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (xorKeyB.code.toLong() xor 0xfcc2_5b32_ffb1_3905uL.toLong()).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val roundKeyA = charKeyA

                // This uses the same cache id as the first call, so whichever lookup runs first
                // supplies the Method for both.
                val newLeft = try {
                    var method = MethodCache.methods.get(622510083)
                    if (method == null) {
                        val cls = MethodCache.resolveClass(
                            44 - TypedValue.complexToFloat(0).compareTo(0.0f),
                            517 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0),
                            View.combineMeasuredStates(0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        deriveString(0, 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, nextLeft.code, rightMix, rightShift, roundKeyA.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft

                sum -= 40503
                round++
            }

            // The block is written to output only after all 16 rounds.
            decoded[state.index] = block[0]
            decoded[state.index + 1] = block[1]

            // As in the long-key decoder, state.index is advanced only by this reflected helper,
            // so the outer loop depends on it.
            try {
                var method = MethodCache.methods.get(1070087820)
                if (method == null) {
                    val cls = MethodCache.resolveClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 28,
                        2852 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 25905).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    deriveString(1, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods.put(1070087820, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Only the first length characters are returned, so length must not exceed the input size.
        val result = String(decoded, 0, length)
        val tail = stateA + 101
        stateB = tail % 128
        if (tail % 2 == 0) {
            val unusedD = 85 / 0
            return result
        }
        return result
    }

    /**
     * Sets the long key and the four char keys used by both decoders; init calls it before the
     * first decode.
     */
    private fun initConstants() {
        longKey = 8761519366849984109L
        charKeyA = '\u0ae4'
        xorKeyB = '\u29f5'
        xorKeyA = '\u54a0'
        charKeyB = '\u27e4'
    }

    /**
     * Order matters here: keyBytes is set first, then the counters are reset, then the keys, and
     * only then can marker be decoded.
     */
    init {
        initKeys()

        stateA = 0
        stateB = 1
        chainIndex = 0
        chainStep = 1

        initConstants()

        marker =
            decryptWithCharKey(
                "",
                18 - SystemClock.currentThreadTimeMillis()
                    .compareTo(-1L)
            ).intern()

        // Leaves chainStep at (0 + 35) % 128 = 35 after initialization, because chainIndex was
        // just reset to 0.
        val next = chainIndex + 35
        chainStep = next % 128
        val nextParity = next % 2
    }
}
