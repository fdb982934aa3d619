package io.unico.sdk.capture

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies a capture gateway: each call looks up a registered CaptureService and wraps it in a
 * CaptureGatewayImpl, or throws NotImplementedError whose message ends in a string decoded at run
 * time. The initializer fills the method-name byte table and the four round characters, and both
 * must be in place before decoding starts. decodeString runs a 16-round, two-half mixing loop over
 * each pair of characters. Every mixing step and every cursor step calls a static method that is
 * found by reflection, named by decodeMethodName, and cached in ReflectionCache.methods, so only
 * the first lookup for each key pays for reflection.
 */
internal object DrawableStateSupplier : () -> Any {
    /**
     * Source bytes for decodeMethodName, which walks them from an index that its arguments set.
     */
    private var methodNameBytes: ByteArray? = null
    private var methodNameSeed = 0
    /**
     * Round characters that initKeys fills. The key characters are XORed with a fixed 64-bit
     * constant and cut to a Char before mixing, and the extra characters are passed to the
     * reflected routine as its fourth argument.
     */
    private var firstRoundKey = '\u0000'
    private var secondRoundKey = '\u0000'
    private var secondRoundExtra = '\u0000'
    private var firstRoundExtra = '\u0000'
    /**
     * Bookkeeping counters kept mod 128. Their parity picks branches, but none of the values they
     * produce feed into a result.
     */
    private var decodeCounterA = 0
    private var decodeCounterB = 0
    private var invokeCounterA = 0
    private var invokeCounterB = 0

    init {
        initMethodNameBytes()
        decodeCounterA = 0
        decodeCounterB = 1
        invokeCounterA = 0
        invokeCounterB = 1
        initKeys()
        // invokeCounterA is 0 at this point, so counter is 85 and invokeCounterB becomes 85. The
        // value is odd, so the branch below is not entered.
        val counter = invokeCounterA + 85
        invokeCounterB = counter % 128
        if (counter % 2 == 0) {
            val unused = 83 / 0
        }
    }

    // Decodes a string block by block: 16 TEA-style rounds per two-char block, each half mixed through a reflected routine.
    private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
        val unused = 2 % 2
        val entryCounter = decodeCounterA + 101
        decodeCounterB = entryCounter % 128
        if (entryCounter % 2 == 0) {
            throw NullPointerException()
        }
        // Each pass reads chars[position + 1], so the encoded text is taken two characters at a
        // time and must have an even length.
        val chars = encoded?.toCharArray()
        val cursor = DecodeCursor()
        val decoded = CharArray(chars!!.size)
        cursor.position = 0
        val block = CharArray(2)
        while (cursor.position < chars.size) {
            block[0] = chars[cursor.position]
            block[1] = chars[cursor.position + 1]
            // sum starts at 58224 and drops by 40503 after every round. It is an Int, so over 16
            // rounds it goes negative without overflowing.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val roundCounter = decodeCounterA + 65
                decodeCounterB = roundCounter % 128
                val roundParity = roundCounter % 2
                val right = block[1]
                val left = block[0]
                // The left half is mixed with the running sum and a shifted copy of itself. The
                // reflected routine then combines that mix with the right half to produce the new
                // right half.
                val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val firstExtra = firstRoundExtra
                val newRight: Char = try {
                    val args = arrayOf<Any?>(right.code, leftMix, leftShift, firstExtra.code)
                    // Both halves share cache key 622510083, so whichever half runs first loads
                    // the method, and every later round reuses it.
                    var method = ReflectionCache.methods[622510083]
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code - 4,
                            517 - TextUtils.getTrimmedLength(""),
                            View.resolveSizeAndState(0, 0, 0).toChar()
                        ) as Class<*>
                        val nameByte = (methodNameBytes!![0] - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(nameByte.toShort(), nameByte.toInt(), nameByte.toShort(), nameOut)
                        method = target.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors in InvocationTargetException, so the underlying
                    // cause is rethrown when there is one.
                    throw e.cause ?: e
                }
                block[1] = newRight
                val left2 = block[0]
                // This mirrors the first half-step. It uses the freshly computed right half, the
                // second round key and the second extra character to produce the new left half.
                val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondRoundKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val secondExtra = secondRoundExtra
                val newLeft: Char = try {
                    val args = arrayOf<Any?>(left2.code, rightMix, rightShift, secondExtra.code)
                    var method = ReflectionCache.methods[622510083]
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            (Process.getThreadPriority(0) + 20 shr 6) + 44,
                            516 - Process.getGidForName(""),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        val nameByte = (methodNameBytes!![0] - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(nameByte.toShort(), nameByte.toInt(), nameByte.toShort(), nameOut)
                        method = target.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
                round++
            }
            // The two mixed characters go back into the same positions they were read from, so the
            // output has the same length as the input.
            decoded[cursor.position] = block[0]
            decoded[cursor.position + 1] = block[1]
            try {
                // Nothing else in the loop changes cursor.position. This reflected call, given the
                // cursor twice, is what has to move it forward for the while loop to end.
                val args = arrayOf<Any?>(cursor, cursor)
                var method = ReflectionCache.methods[1070087820]
                if (method == null) {
                    val first = TextUtils.getOffsetAfter("", 0) + 28
                    val second = 2852 - TextUtils.indexOf("", "", 0, 0)
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val target = ReflectionCache.loadClass(
                        first,
                        second,
                        ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 25905).toChar()
                    ) as Class<*>
                    val nameByte = methodNameBytes!![0]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(
                        (nameByte - 1).toByte().toShort(),
                        nameByte.toInt(),
                        (nameByte - 1).toByte().toShort(),
                        nameOut
                    )
                    method = target.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(1070087820, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length characters are kept, so the caller decides how much of the decoded
        // buffer becomes the string.
        out[0] = String(decoded, 0, length)
    }

    override fun invoke(): Any {
        val unused = 2 % 2
        // These counter updates and parities are computed and then dropped. The result is only the
        // gateway.
        val entryCounter = invokeCounterA + 115
        invokeCounterB = entryCounter % 128
        val entryParity = entryCounter % 2
        val gateway = createGateway()
        val exitCounter = invokeCounterA + 35
        invokeCounterB = exitCounter % 128
        val exitParity = exitCounter % 2
        return gateway
    }

    fun createGateway(): CaptureGateway {
        // A registered service is enough for success. Otherwise the call fails and never returns
        // null.
        val service = ServiceLocator.find(CaptureService::class) as CaptureService?
        if (service != null) {
            return CaptureGatewayImpl(service) as CaptureGateway
        }
        val simpleName = CaptureService::class.simpleName
        // View.MeasureSpec.getMode(0) returns the UNSPECIFIED mode, which is 0, so length here is
        // 28.
        val length = 28 - View.MeasureSpec.getMode(0)
        val out = arrayOfNulls<Any>(1)
        decodeString("", length, out)
        // The decoded suffix is interned before it is appended to the service's simple name.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    @JvmStatic
    fun initKeys() {
        secondRoundExtra = '\uc738'
        secondRoundKey = '\u2e2a'
        firstRoundKey = '\u33a4'
        firstRoundExtra = '\uc2d9'
    }

    /**
     * Builds an ISO-8859-1 string of 1 - 2*s bytes. The first byte is i + 99, and each later byte
     * is the previous value minus the next source byte, read starting from index 4 - 3*s1. For
     * example, s = -2 gives a 5-byte result.
     */
    private fun decodeMethodName(s: Short, i: Int, s1: Short, out: Array<Any?>) {
        var index = 3 - s1 * 3
        var value = i + 99
        val length = 1 - s * 2
        val source = methodNameBytes
        val result = ByteArray(length)
        var position: Int
        // When the source is null, the first byte becomes index minus length instead of i + 99.
        if (source == null) {
            value = index + -length
            position = 0
        } else {
            position = 0
        }
        while (true) {
            index++
            val next = position + 1
            result[position] = value.toByte()
            if (next == length) {
                // each byte becomes one char with a zero high byte
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value += -source!![index]
            position = next
        }
    }

    @JvmStatic
    fun initMethodNameBytes() {
        methodNameBytes = byteArrayOf()
        methodNameSeed = 24
    }
}
