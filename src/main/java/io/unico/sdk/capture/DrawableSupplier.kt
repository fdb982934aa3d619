package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0

/**
 * Supplies a CaptureComponent built from the SecurityDependency registered in ServiceLocator. As a
 * Function0 it can be passed wherever a no-argument factory is expected.
 */
internal object DrawableSupplier : Function0<CaptureComponent> {
    /**
     * Byte table that methodName adds into its running value, one entry per extra character.
     * initNameTable sets it once, from the init block.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Source characters that decode slices from. Each decode call first maps every character
     * through a reflectively loaded one-argument method.
     */
    private var encodedChars: CharArray? = null
    /**
     * Each counter is updated as (value + constant) % 128, so it stays within 0..127.
     */
    private var decodeRound: Int = 0
    private var decodeParity: Int = 0
    private var invokeRound: Int = 0
    private var invokeParity: Int = 0

    /**
     * The name table is set before the encoded characters, and both exist before any call to
     * invoke can reach decode.
     */
    init {
        initNameTable()
        decodeRound = 0
        decodeParity = 1
        invokeRound = 0
        invokeParity = 1
        initEncodedChars()
        val round = invokeParity + 39
        invokeRound = round % 128
        if (round % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 92 / 0
        }
    }

    /**
     * The returned component comes only from resolveDrawable. The counter updates around the call
     * do not change it.
     */
    override fun invoke(): CaptureComponent {
        val step = invokeRound + 25
        invokeParity = step % 128
        val component = resolveDrawable()
        val check = invokeRound + 91
        invokeParity = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
        return component
    }

    /**
     * If a SecurityDependency is registered, it is wrapped in a new CaptureComponentImpl.
     * Otherwise a NotImplementedError is thrown whose message is the type's simple name followed
     * by decoded text.
     */
    fun resolveDrawable(): CaptureComponent {
        val drawableState = ServiceLocator.resolve(SecurityDependency::class)
        if (drawableState != null) {
            return CaptureComponentImpl(drawableState as SecurityDependency) as CaptureComponent
        }
        val simpleName = SecurityDependency::class.simpleName
        val message = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    /**
     * Builds a string from a slice of encodedChars and stores it in out[0]. params holds offset,
     * length, shift and rotation, in that order. A non-null text acts as a per-position mask: a
     * byte of 1 selects one two-argument mapping and any other byte selects another.
     */
    private fun decode(
        text: String?,
        params: IntArray,
        reverse: Boolean,
        out: Array<Any?>
    ) {
        // ISO-8859-1 turns each character up to U+00FF into exactly one byte, so mask byte k lines
        // up with character k.
        val mask = if (text != null) { text.toByteArray(charset("ISO-8859-1")) } else { null }
        val cursor = DecoderCursor()
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var source = encodedChars
        if (source != null) {
            val size = source.size
            val mapped = CharArray(size)
            val round = decodeRound + 107
            decodeParity = round % 128
            for (k in 0 until size) {
                val c = source[k]
                mapped[k] = try {
                    // The Method is looked up once and cached in ClassProvider.methodCache under a
                    // fixed key, so later characters and later calls skip the reflection.
                    var method: Any? = ClassProvider.methodCache.get(192865687)
                    if (method == null) {
                        val owner = ClassProvider.load(
                            27 - MotionEvent.axisFromString(""),
                            2762 - TextUtils.getOffsetAfter("", 0),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(55, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ClassProvider.methodCache.put(192865687, method)
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (err: Throwable) {
                    // Rethrows the cause of the reflective failure, so callers see the exception
                    // raised inside the invoked method rather than its wrapper.
                    throw (err.cause ?: err)
                }
            }
            source = mapped
        }

        var chars = CharArray(length)
        // Copies length characters starting at offset. If offset + length exceeds the source size,
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(source, offset, chars, 0, length)

        if (mask != null) {
            val mixed = CharArray(length)
            cursor.position = 0
            // previous holds the last output character, so each mapped character depends on the
            // one before it. The first character is paired with the zero character.
            var previous = '\u0000'
            while (cursor.position < length) {
                val round = decodeRound + 85
                decodeParity = round % 128
                val position = cursor.position
                val current = chars[cursor.position]
                if (mask[cursor.position] == 1.toByte()) {
                    mixed[position] = try {
                        var method: Any? = ClassProvider.methodCache.get(-906496827)
                        if (method == null) {
                            val owner = ClassProvider.load(
                                Color.alpha(0) + 53,
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 2387,
                                (TextUtils.indexOf("", "", 0) + 38561).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(56, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassProvider.methodCache.put(-906496827, method)
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (err: Throwable) {
                        throw (err.cause ?: err)
                    }
                } else {
                    mixed[position] = try {
                        var method: Any? = ClassProvider.methodCache.get(1875659467)
                        if (method == null) {
                            val first = (ViewConfiguration.getEdgeSlop() shr 16) + 29
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ClassProvider.load(
                                first,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 3113,
                                (KeyEvent.normalizeMetaState(0) + 26766).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(54, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassProvider.methodCache.put(1875659467, method)
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (err: Throwable) {
                        throw (err.cause ?: err)
                    }
                }
                // The output character, not the input, is fed forward. This chains every position
                // to all earlier ones.
                previous = mixed[cursor.position]
                // advances the cursor
                try {
                    // The cursor is advanced by a reflected method that receives the same cursor
                    // object twice. The loop ends only once that call moves position to length.
                    var method: Any? = ClassProvider.methodCache.get(266633811)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ClassProvider.load(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 27,
                            2095 - Color.green(0),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassProvider.methodCache.put(266633811, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (err: Throwable) {
                    throw (err.cause ?: err)
                }
            }
            chars = mixed
        }

        var next = 0
        // Moves the first rotation characters to the end. For example, with length 5 and rotation
        // 2, split is 3, so "abcde" becomes "cdeab". rotation must not exceed length.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }

        // Writes the characters back to front, so "abc" becomes "cba". Reversal happens after
        // rotation, so the two steps do not commute.
        if (reverse) {
            val reversed = CharArray(length)
            while (true) {
                cursor.position = next
                if (cursor.position >= length) {
                    break
                }
                reversed[cursor.position] = chars[length - cursor.position - 1]
                next = cursor.position + 1
            }
            chars = reversed
        }

        // Subtracts shift, which is params[2], from every character code. For example, a shift of
        // 3 turns 'd' (100) into 'a' (97).
        if (shift > 0) {
            var k = 0
            while (true) {
                cursor.position = k
                if (cursor.position >= length) {
                    break
                }
                chars[cursor.position] = (chars[cursor.position].code - params[2]).toChar()
                k = cursor.position + 1
            }
        }

        out[0] = String(chars)
    }

    /**
     * Produces a string of size * 2 + 1 characters. The first byte is seed + 65, and each later
     * byte adds the next nameTable entry to the running value. The first entry read is at index 4
     * - step * 4. Every call in decode passes size 0, which gives a one-character result without
     * reading the table.
     */
    private fun methodName(seed: Short, step: Byte, size: Int, out: Array<Any?>) {
        var value = seed + 65
        var index = 3 - step * 4
        val table = nameTable
        val length = size * 2 + 1
        val bytes = ByteArray(length)
        var position = 0
        // A null table replaces the seed-based start with length + index.
        if (table == null) {
            value = length + index
        }
        while (true) {
            index++
            val next = position + 1
            // toByte keeps only the low 8 bits of the running value, so sums wrap modulo 256.
            bytes[position] = value.toByte()
            if (next == length) {
                // each byte becomes one char with a zero high byte
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // index rises by one per character, so consecutive characters use consecutive table
            // entries.
            value += table!![index]
            position = next
        }
    }

    /**
     * Leaves decode with an empty source array, whose mapping loop then runs zero times.
     */
    private fun initEncodedChars() {
        encodedChars = charArrayOf()
    }

    /**
     * Sets the table used by methodName and the nameSeed field together.
     */
    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 179
    }
}
