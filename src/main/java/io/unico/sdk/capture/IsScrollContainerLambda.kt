/*
 * Builds a CaptureServiceImpl from five dependencies resolved through ServiceLocator, and works as
 * a no-argument function whose invoke simply calls create. Before resolving, create decodes a
 * suffix string with decryptString, and any missing dependency fails with NotImplementedError
 * carrying the type's simple name plus that suffix. decryptString walks the cipher text one char
 * at a time, and a shared CipherState carries the index and current char between steps. Its
 * reflected methods are cached in DynamicLoader.methodCache under fixed integer keys, and each
 * method name comes from decodeBytes. The init block sets data, seed and the keys before any call
 * can use them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * A Kotlin object, so there is one lazily initialised instance, and the state below is shared by
 * every call.
 */
internal object IsScrollContainerLambda : Function0<Any?> {
    /**
     * Read by decodeBytes, and its size feeds one of the method-name bases; initData sets it to an
     * empty array.
     */
    private var data: ByteArray? = null
    /**
     * Masked with 5 and 0xe to derive decodeBytes bases in decryptString.
     */
    private var seed = 0

    /**
     * These three keys are xored into every output char and are only valid after initKeys has run.
     */
    private var keyChar = 0.toChar()
    private var keyInt = 0
    private var keyLong = 0L

    // Mask applied to each key before it is mixed into a decoded character.
    private val keyMask = 0xb3507951f789f159uL.toLong()

    /**
     * initData and initKeys must both run here, because decryptString and decodeBytes read their
     * fields.
     */
    init {
        initData()
        initKeys()
    }

    override fun invoke(): Any? {
        return create()
    }

    fun create(): CaptureService {
        // The result is reduced to -1, 0 or 1 and passed as the shift added to the third key char.
        val fractionSign = TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }
        val volumeSign = AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }
        // With a positive maximum volume the sign is 1, which makes the salt char code 39180.
        val salt = (39181 - volumeSign).toChar()
        val holder = arrayOfNulls<Any>(1)
        decryptString(fractionSign, "\u0000\u0000\u0000\u0000", "", "", salt, holder)
        // decryptString returns through holder[0] rather than a return value, so the holder must
        // be cast back to String.
        val suffix = (holder[0] as String).intern()
        // The expression's value is discarded; only its evaluation matters.
        CaptureServiceImpl.Companion
        // resolve may return null, which raises NotImplementedError; a registered object of the
        // wrong type fails the cast with ClassCastException.
        val notifier = (ServiceLocator.resolve(CaptureNotifier::class)
            ?: throw NotImplementedError(CaptureNotifier::class.simpleName + suffix)) as CaptureNotifier
        val preferences = (ServiceLocator.resolve(CapturePreferences::class)
            ?: throw NotImplementedError(CapturePreferences::class.simpleName + suffix)) as CapturePreferences
        val layout = (ServiceLocator.resolve(CaptureLayout::class)
            ?: throw NotImplementedError(CaptureLayout::class.simpleName + suffix)) as CaptureLayout
        val component = (ServiceLocator.resolve(CaptureComponent::class)
            ?: throw NotImplementedError(CaptureComponent::class.simpleName + suffix)) as CaptureComponent
        val listener = (ServiceLocator.resolve(CaptureListener::class)
            ?: throw NotImplementedError(CaptureListener::class.simpleName + suffix)) as CaptureListener
        // The constructor takes the dependencies in this order: notifier, preferences, layout,
        // component, listener.
        return CaptureServiceImpl(notifier, preferences, layout, component, listener)
    }

    // Decodes an obfuscated string; the cipher steps run through methods loaded at runtime.
    private fun decryptString(shift: Int, keyText: String?, cipherText: String?, seedText: String?, mask: Char, result: Array<Any?>) {
        // The `!!` operators throw NullPointerException on null input. seedText needs at least one
        // char and keyText at least three, because of the writes to work[0] and table[2].
        val seedChars = seedText!!.toCharArray()
        val cipherChars = cipherText!!.toCharArray()
        val keyChars = keyText!!.toCharArray()
        val state = CipherState()
        val work = seedChars.copyOf(seedChars.size)
        val table = keyChars.copyOf(keyChars.size)
        // Only the first seed char is salted with mask.
        work[0] = (work[0].code xor mask.code).toChar()
        table[2] = table[2] + shift
        val length = cipherChars.size
        val output = CharArray(length)
        // The reflected methods receive this same state object, so they read the loop index from
        // it.
        state.index = 0

        while (state.index < length) {
            var tableIndex = 0
            var slot = 0

            try {
                // The method is looked up only on a cache miss. It is then stored, so later chars
                // and later calls skip loading and name decoding.
                var indexMethod = DynamicLoader.methodCache[1701627852]
                if (indexMethod == null) {
                    val owner = DynamicLoader.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 27,
                        2012 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (33769 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                    ) as Class<*>
                    val base: Byte = 0
                    val start = (base - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // count is start + 1, which is 0 here, so decodeBytes produces a one-char
                    // name.
                    decodeBytes(base.toShort(), start.toShort(), (start + 1).toByte().toShort(), name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    DynamicLoader.methodCache[1701627852] = indexMethod
                }
                // Returns the index into table used for this char.
                tableIndex = (indexMethod as Method).invoke(null, state) as Int

                var slotMethod = DynamicLoader.methodCache[1686150497]
                if (slotMethod == null) {
                    val owner = DynamicLoader.loadClass(
                        55 - Color.green(0),
                        TextUtils.indexOf("", '0', 0) + 1093,
                        KeyEvent.keyCodeFromString("").toChar()
                    ) as Class<*>
                    val base = data!!.size.toByte()
                    val start = (base - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(base.toShort(), start.toShort(), (start + 1).toByte().toShort(), name)
                    slotMethod = owner.getMethod(name[0] as String, Any::class.java)
                    DynamicLoader.methodCache[1686150497] = slotMethod
                }
                slot = (slotMethod as Method).invoke(null, state) as Int
            } catch (throwable: Throwable) {
                // Method.invoke wraps exceptions thrown by the target. Rethrowing the cause
                // surfaces the original, while a failure without a cause is rethrown as is.
                throw throwable.cause ?: throwable
            }
            val product = work[state.index % 4].code * 32718
            val tableChar = table[tableIndex]

            try {
                var stepMethod = DynamicLoader.methodCache[1798546916]
                if (stepMethod == null) {
                    val owner = DynamicLoader.loadClass(
                        SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 27,
                        TextUtils.lastIndexOf("", '0', 0, 0) + 2523,
                        (Color.alpha(0) + 5643).toChar()
                    ) as Class<*>
                    // With seed 67, base is 1 and start is -1.
                    val base = (seed and 5).toByte()
                    val start = (-base).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(base.toShort(), start.toShort(), (start + 1).toByte().toShort(), name)
                    stepMethod = owner.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                    DynamicLoader.methodCache[1798546916] = stepMethod
                }
                (stepMethod as Method).invoke(null, state, product, tableChar.code)
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            val slotProduct = work[slot].code * 32718
            // table is not changed between the two reads, so this is the same char as tableChar.
            val slotChar = table[tableIndex]
            var nextChar = '\u0000'

            try {
                var charMethod = DynamicLoader.methodCache[44862285]
                if (charMethod == null) {
                    val owner = DynamicLoader.loadClass(
                        27 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (Process.myPid() shr 22) + 2440,
                        (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                    ) as Class<*>
                    // With seed 67, base is 2 and start is -1.
                    val base = (seed and 0xe).toByte()
                    val start = (base - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(base.toShort(), start.toShort(), (start + 1).toByte().toShort(), name)
                    charMethod = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    DynamicLoader.methodCache[44862285] = charMethod
                }
                nextChar = (charMethod as Method).invoke(null, slotProduct, slotChar.code) as Char
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            // Writing back at slot changes table and work for the following chars.
            table[slot] = nextChar
            work[slot] = state.current
            val position = state.index
            // Each key is xored with keyMask. The int and char terms are cut to 32 and 16 bits
            // before widening, and only the low 16 bits survive the char conversion below.
            val mixed = (work[slot].code xor cipherChars[state.index].code).toLong() xor
                (keyLong xor keyMask) xor
                (keyInt.toLong() xor keyMask).toInt().toLong() xor
                (keyChar.code.toLong() xor keyMask).toInt().toChar().code.toLong()
            output[position] = mixed.toInt().toChar()
            state.index++
        }

        result[0] = output.concatToString()
    }

    /**
     * Must run before decryptString, whose mixing step reads all three keys.
     */
    private fun initKeys() {
        keyChar = '\uf159'
        keyInt = 1282390728
        keyLong = -5525783349831274151L
    }

    /**
     * Produces 1 - count * 3 bytes, so count must be 0 or negative; for example, count -1 gives
     * four bytes. The first byte is base + 112, and each later byte subtracts the next data byte
     * from the previous value.
     */
    private fun decodeBytes(base: Short, start: Short, count: Short, out: Array<Any?>) {
        var index = start + 4
        val source = data
        val length = 1 - count * 3
        var value = base + 112
        val bytes = ByteArray(length)
        var position = 0
        // With no data array, the starting value is negated and offset by the start index.
        if (source == null) {
            value = -value + index
        }
        while (true) {
            val next = position + 1
            // toByte keeps only the low eight bits of the running value.
            bytes[position] = value.toByte()
            if (next == length) {
                // Each byte becomes the char with the same low eight bits.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value = -source!![index] + value
            position = next
        }
    }

    /**
     * Must run before any decodeBytes call or base derivation that reads data or seed.
     */
    private fun initData() {
        data = ByteArray(0)
        seed = 67
    }
}
