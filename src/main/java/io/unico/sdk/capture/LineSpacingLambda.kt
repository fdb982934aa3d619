/*
 * Supplies FallbackLineSpacing to ServiceLocator: invoke calls create, which resolves an
 * ImageBitmap and passes it to the FallbackLineSpacing constructor. If nothing is resolved, create
 * builds an error message with decryptString, a keyed stream step over char arrays. Its
 * per-character work is done by four reflected helpers cached in ClassResolver.methods, all
 * sharing one CipherState. The object initializer runs initDecoder and initKeys before any call,
 * supplying the member-name source and the three masked keys that decryptString unmasks with
 * XOR_KEY.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object LineSpacingLambda : () -> FallbackLineSpacing {
    /**
     * The unsigned literal is reinterpreted bit for bit as a negative Long; intKey, charKey and
     * longKey are all stored masked with it.
     */
    private val XOR_KEY = 0xb3507951f789f159uL.toLong()

    private var decoderBytes: ByteArray? = null
    private var decoderOffset = 0
    private var intKey = 0
    private var charKey = '\u0000'
    private var longKey = 0L
    private var cursorA = 0
    private var cursorB = 1
    private var callCounterA = 0
    private var callCounterB = 1

    init {
        initDecoder()
        initKeys()
        // From the initial callCounterB of 1, step is 14, which is even, so the division by zero
        // is skipped and callCounterA becomes 14.
        val step = callCounterB + 13
        callCounterA = step % 128
        if (step % 2 != 0) {
            val quotient = 47 / 0
        }
    }

    fun create(): FallbackLineSpacing {
        val instance = ServiceLocator.resolve(ImageBitmap::class)
        if (instance != null) {
            // A resolved ImageBitmap is cast and handed to the FallbackLineSpacing constructor.
            return FallbackLineSpacing(instance as ImageBitmap)
        }
        val simpleName = ImageBitmap::class.simpleName
        val elapsed = SystemClock.elapsedRealtime()
        // shift is compareTo(0) - 1, so it is 0 for any positive elapsed time and -1 at zero.
        val shift = elapsed.compareTo(0L) - 1
        val maxVolume = AudioTrack.getMaxVolume()
        // key is 13253 plus the sign of the maximum track volume, so it is 13254 when that volume
        // is positive.
        val key = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 13253).toChar()
        val out = arrayOfNulls<Any>(1)
        // Arguments go in the order shift, table, text, keys, key; the table must hold at least
        // three chars, since decryptString adds shift into its third slot.
        decryptString(shift, "\u0000\u0000\u0000\u0000", "", "", key, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    override fun invoke(): FallbackLineSpacing {
        val check = 2 % 2
        // callCounterB is never written in this object, so entry is 86, which is even, and the
        // normal path runs; exit leaves callCounterA at 40.
        val entry = callCounterB + 85
        callCounterA = entry % 128
        if (entry % 2 != 0) {
            create()
            throw NullPointerException()
        }
        val result = create()
        val exit = callCounterB + 39
        callCounterA = exit % 128
        val exitParity = exit % 2
        return result
    }

    // Decodes an obfuscated string into out[0].
    private fun decryptString(shift: Int, table: String?, text: String?, keys: String?, key: Char, out: Array<Any?>) {
        val check = 2 % 2
        val entry = cursorA + 65
        cursorB = entry % 128
        val entryParity = entry % 2
        val keyChars: CharArray?
        if (keys != null) {
            keyChars = keys.toCharArray()
            val step = cursorB + 79
            cursorA = step % 128
            val parity = step % 2
        } else {
            keyChars = null
        }
        val textChars: CharArray?
        if (text != null) {
            val step = cursorA + 41
            cursorB = step % 128
            if (step % 2 == 0) {
                text.toCharArray()
                throw NullPointerException()
            }
            textChars = text.toCharArray()
        } else {
            textChars = null
        }
        val tableChars: CharArray?
        if (table != null) {
            tableChars = table.toCharArray()
            val step = cursorB + 97
            cursorA = step % 128
            val parity = step % 2
        } else {
            tableChars = null
        }
        // state holds index and value and is shared with all four reflected helpers in the loop.
        val state = CipherState()
        val keyLength = keyChars!!.size
        val keyCopy = CharArray(keyLength)
        val tableLength = tableChars!!.size
        val tableCopy = CharArray(tableLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
        // The first key char is xored with key and shift is added to the third table char, so the
        // same strings give different output for different key and shift arguments.
        keyCopy[0] = (keyCopy[0].code xor key.code).toChar()
        tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
        val textLength = textChars!!.size
        val result = CharArray(textLength)
        state.index = 0
        while (state.index < textLength) {
            // first and second are indices produced from state by two one-argument helpers; first
            // selects the table char, and second selects the key slot rewritten this round.
            val first = try {
                val args = arrayOf<Any?>(state)
                var method = ClassResolver.methods[1701627852]
                if (method == null) {
                    val nameLength = TextUtils.lastIndexOf("", '0', 0, 0) + 28
                    val nameOffset = KeyEvent.keyCodeFromString("") + 2012
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = ClassResolver.loadClass(
                        nameLength,
                        nameOffset,
                        (packed.compareTo(0L) + 33770).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptBytes(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java)
                    ClassResolver.methods[1701627852] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val second = try {
                val args = arrayOf<Any?>(state)
                var method = ClassResolver.methods[1686150497]
                if (method == null) {
                    val cls = ClassResolver.loadClass(
                        55 - TextUtils.getOffsetBefore("", 0),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1092,
                        (android.os.Process.myPid() shr 22).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val size = decoderBytes!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptBytes(zero.toInt(), (zero - 1).toByte().toInt(), size.toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java)
                    ClassResolver.methods[1686150497] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // keyCopy is indexed by state.index % 4, so the key string needs at least four chars;
            // the scaled key char and the table char go with state to a three-argument helper,
            // after which state.value is read as the new key char.
            val product = keyCopy[state.index % 4].code * 32718
            val tableChar = tableCopy[first]
            try {
                val args = arrayOf<Any?>(state, product, tableChar.code)
                var method = ClassResolver.methods[1798546916]
                if (method == null) {
                    val cls = ClassResolver.loadClass(
                        28 - Color.red(0),
                        2522 - TextUtils.indexOf("", "", 0, 0),
                        (TextUtils.getOffsetBefore("", 0) + 5643).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptBytes(zero.toInt(), minusOne.toInt(), (-minusOne).toByte().toInt(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ClassResolver.methods[1798546916] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A second mix of the key char at second with the same table char yields a char that
            // replaces tableCopy[second], so both table and key change as text is consumed and
            // each output char depends on all earlier steps.
            val secondProduct = keyCopy[second].code * 32718
            val secondTableChar = tableCopy[first]
            val mixed = try {
                val args = arrayOf<Any?>(secondProduct, secondTableChar.code)
                var method = ClassResolver.methods[44862285]
                if (method == null) {
                    val cls = ClassResolver.loadClass(
                        Color.rgb(0, 0, 0) + 16777243,
                        (android.os.Process.myTid() shr 22) + 2440,
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptBytes(zero.toInt(), minusOne.toInt(), (minusOne + 3).toByte().toInt(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ClassResolver.methods[44862285] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            tableCopy[second] = mixed
            keyCopy[second] = state.value
            val position = state.index
            val textChar = textChars[state.index]
            // The output char is keyCopy[second] xor the text char, then xor the unmasked long,
            // int and char keys, narrowed to Char so only the low 16 bits remain.
            val combined = (keyCopy[second].code xor textChar.code).toLong() xor (longKey xor XOR_KEY)
            result[position] = ((intKey.toLong() xor XOR_KEY).toInt().toLong() xor combined xor
                    (charKey.code.toLong() xor XOR_KEY).toInt().toChar().code.toLong()).toInt().toChar()
            state.index++
        }
        out[0] = String(result)
    }

    /**
     * Key values stay masked here and are unmasked with XOR_KEY at each use in decryptString.
     */
    private fun initKeys() {
        charKey = '\uc3a0'
        intKey = -141954727
        longKey = -5525783349831274151L
    }

    // Decodes a reflected member name into out[0].
    private fun decryptBytes(count: Int, start: Int, base: Int, out: Array<Any?>) {
        // Builds a Latin-1 string of 1 - count * 3 bytes: the first byte is base + 112, and each
        // later byte subtracts the source byte at start + 5 onward from the running value. With
        // count 0 the loop stops after one byte without reading source.
        val last = count * 3
        var value = base + 112
        val source = decoderBytes
        var position = start + 4
        val result = ByteArray(1 - last)
        val end = 0 - last
        var index = -1
        if (source == null) {
            index = -1
            // Without a source array, start + 4 is subtracted from the first value.
            value = -position + value
        }
        while (true) {
            index++
            position++
            result[index] = value.toByte()
            if (index == end) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value = -source!![position] + value
        }
    }

    private fun initDecoder() {
        // decoderBytes is read through !! to build a name argument in decryptString, so it must be
        // set before that loop runs.
        decoderBytes = byteArrayOf()
        decoderOffset = 106
    }
}
