/*
 * DocumentType is a name/value pair whose map keys and toString text come from a decoding routine
 * in the companion object, not from literals. That routine looks up four helper methods by
 * reflection, caches them in ReflectionCache.methodCache under integer ids, and runs a
 * per-character loop that threads a DecodeState through them. equals and hashCode look only at
 * name and value. The companion's counter fields are shared mutable state, and most methods change
 * them as a side effect.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Both fields are nullable and immutable, and equality and hashing use them together.
 */
class DocumentType(
    private val name: String?,
    private val value: Any?
) {

    /**
     * Builds a two-entry map: name goes under the first decoded key and value under the second,
     * each key interned so equal keys share one String instance.
     */
    fun asMap(): Map<String, Any?> {
        val entryStep = counterA + 51
        counterB = entryStep % 128
        val pair0 = Pair(
            decodeString(
                -1 - TextUtils.indexOf("", '0', 0, 0),
                "\u0000\u0000\u0000\u0000",
                "",
                "",
                (TextUtils.indexOf("", '0', 0) + 18475).toChar()
            ).intern(),
            name
        )
        val pair1 = Pair(
            decodeString(
                Color.blue(0) - 1186050456,
                "\u0000\u0000\u0000\u0000",
                "",
                "",
                (45877 - ImageFormat.getBitsPerPixel(0)).toChar()
            ).intern(),
            value
        )
        // mapOf keeps insertion order, so iteration yields the name entry before the value entry.
        val map: Map<String, Any?> = kotlin.collections.mapOf(pair0, pair1)
        val exitStep = counterA + 29
        counterB = exitStep % 128
        if (exitStep % 2 == 0) {
            throw NullPointerException()
        }
        return map
    }

    /**
     * A reference match returns at once; otherwise the other object must be a DocumentType whose
     * name and value are equal under Kotlin's null-safe ==, so two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DocumentType) {
            val current = counterA
            counterB = (current + 43) % 128
            counterB = (current + 121) % 128
            return false
        }
        // After the is-check, other is smart-cast, so this alias only gives it a name for the
        // field comparisons.
        val type = other
        if (name != type.name) {
            counterB = (counterA + 59) % 128
            return false
        }
        if (value != type.value) {
            counterB = (counterA + 5) % 128
            return false
        }
        return true
    }

    /**
     * Combines the fields as 31 * hash(name) + hash(value), with null hashing to 0, which matches
     * equals; for example name hash 2 and value hash 5 give 2 * 31 + 5 = 67.
     */
    override fun hashCode(): Int {
        var result = if (name == null) {
            counterA = (counterB + 33) % 128
            0
        } else {
            name.hashCode()
        }
        result *= 31
        val valueHash: Int
        val step: Int
        if (value == null) {
            valueHash = 0
            step = counterA + 19
        } else {
            valueHash = value.hashCode()
            step = counterA + 117
        }
        counterB = step % 128
        return result + valueHash
    }

    /**
     * Joins a decoded prefix, the name, a decoded separator and the value; Kotlin string
     * concatenation renders a null name or value as "null".
     */
    override fun toString(): String {
        val prefix = decodeString(
            View.combineMeasuredStates(0, 0) + 1455068483,
            "\u0000\u0000\u0000\u0000",
            "",
            "",
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
        ).intern()
        val shift = TextUtils.lastIndexOf("", '0') + 1
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The mask is 1 minus the sign of the zoom-controls timeout, so it can only be 0, 1 or 2
        // as a char code.
        val separatorMask =
            (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
        val result = prefix + name + decodeString(
            shift,
            "\u0000\u0000\u0000\u0000",
            "",
            "",
            separatorMask
        ).intern() + value + ""
        val step = counterB + 33
        counterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {
        /**
         * Source bytes for buildKeyString; its size also seeds the first method name that
         * decodeString looks up.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keyBlockSize: Int = 100
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var xorChar: Char = '\uf159'

        private var xorInt: Int = -866637087
        private var xorLong: Long = -5525783349831274151L

        // Decodes a string with the helper methods resolved at runtime through ReflectionCache.
        private fun decodeString(shift: Int, lookup: String, data: String, key: String, mask: Char): String {
            var step = cursorB + 83
            cursorA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // Works on copies so the caller's strings stay unchanged and each call's mutations
            // stay local to that call.
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            step = cursorB + 111
            cursorA = step % 128
            val lookupChars = lookup.toCharArray()
            val state = DecodeState()
            val keyCopy = CharArray(keyChars.size)
            val lookupCopy = CharArray(lookupChars.size)
            keyChars.copyInto(keyCopy, 0, 0, keyChars.size)
            lookupChars.copyInto(lookupCopy, 0, 0, lookupChars.size)
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            lookupCopy[2] = lookupCopy[2] + shift
            val decoded = CharArray(dataChars.size)
            state.index = 0
            // One pass per data character; state.index is advanced only after every helper call
            // for that character has finished.
            while (state.index < dataChars.size) {
                try {
                    // Cached lookup: on a miss the class is loaded through ReflectionCache, the
                    // method is found by a name from buildKeyString, and the result is stored, so
                    // each id costs reflection only once.
                    var firstMethod: Any? = ReflectionCache.methodCache.get(1701627852)
                    if (firstMethod == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 26,
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 2012,
                            (33769 - Color.red(0)).toChar()
                        ) as Class<*>
                        // The keyBytes length is narrowed to a byte before it feeds the name
                        // builder.
                        val keyLength = keyBytes!!.size.toByte()
                        firstMethod = cls.getMethod(
                            buildKeyString(0, keyLength.toInt(), (keyLength - 5).toByte().toShort()),
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(1701627852, firstMethod)
                    }
                    // The first helper reads the DecodeState and returns an index into lookupCopy.
                    val firstIndex = (firstMethod as Method).invoke(null, state) as Int

                    var secondMethod: Any? = ReflectionCache.methodCache.get(1686150497)
                    if (secondMethod == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            55 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            TextUtils.lastIndexOf("", '0') + 1093,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        secondMethod = cls.getMethod(
                            buildKeyString(0, 0, (-1).toShort()),
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(1686150497, secondMethod)
                    }
                    // The second helper also reads the state; its result indexes keyCopy and is
                    // where this step's key character is written back.
                    val secondIndex = (secondMethod as Method).invoke(null, state) as Int

                    // The key character is chosen cyclically by index % 4 and scaled by 32718
                    // before it goes to the update helper.
                    val scrambled = keyCopy[state.index % 4].code * 32718
                    val lookupChar = lookupCopy[firstIndex]
                    var updateMethod: Any? = ReflectionCache.methodCache.get(1798546916)
                    if (updateMethod == null) {
                        val repeatShift = 28 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val cls = ReflectionCache.loadClass(
                            repeatShift,
                            2522 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (5644 - (if (globalActionKeyTimeout < 0L) -1
                            else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        updateMethod = cls.getMethod(
                            buildKeyString(0, 3, (-1).toShort()),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(1798546916, updateMethod)
                    }
                    (updateMethod as Method).invoke(null, state, scrambled, lookupChar.code)

                    val mixedKey = keyCopy[secondIndex].code * 32718
                    val mixedLookup = lookupCopy[firstIndex]
                    var mixMethod: Any? = ReflectionCache.methodCache.get(44862285)
                    if (mixMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 27,
                            2439 - MotionEvent.axisFromString(""),
                            (-1 - MotionEvent.axisFromString("")).toChar()
                        ) as Class<*>
                        mixMethod = cls.getMethod(
                            buildKeyString(0, 2, (-1).toShort()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(44862285, mixMethod)
                    }
                    // The mixed character is stored back into lookupCopy, so every later character
                    // depends on the ones processed before it.
                    val mixed = (mixMethod as Method).invoke(null, mixedKey, mixedLookup.code) as Char

                    lookupCopy[secondIndex] = mixed
                    // Replacing the key slot chains the key forward, and the next line reads this
                    // new value for the output.
                    keyCopy[secondIndex] = state.nextChar
                    // The output is the updated key char XOR the data char XOR three constants,
                    // each first XORed with the same 64-bit mask; truncating to Int and then Char
                    // keeps the low 16 bits.
                    decoded[state.index] = (((keyCopy[secondIndex].code xor dataChars[state.index].code).toLong()
                            xor (xorLong xor 0xb3507951f789f159uL.toLong())
                            xor (xorInt.toLong() xor 0xb3507951f789f159uL.toLong()).toInt().toLong()
                            xor (xorChar.code.toLong() xor 0xb3507951f789f159uL.toLong()).toInt().toChar().code.toLong()))
                        .toInt().toChar()
                    state.index++
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, and
                    // rethrowing the cause surfaces the helper's own exception type.
                    throw e.cause ?: e
                }
            }
            val result = String(decoded)
            step = cursorA + 13
            cursorB = step % 128
            return result
        }

        // Builds a method name from keyBytes.
        private fun buildKeyString(count: Int, seed: Int, offset: Short): String {
            // The output holds count * 3 + 1 bytes; with count 0 the loop writes one byte, 116 -
            // seed, and returns at once.
            val last = count * 3
            var current = 116 - seed
            // keyIndex is incremented before each byte is written, so the first keyBytes entry
            // read is offset + 5; an offset of -1 starts the reads at index 4.
            var keyIndex = offset + 4
            val bytes = keyBytes
            val out = ByteArray(last + 1)
            var position = 0
            // When keyBytes is null only the start value is adjusted; any output longer than one
            // byte then fails at the bytes!! dereference.
            if (bytes == null) {
                current -= keyIndex
            }
            while (true) {
                keyIndex++
                out[position] = current.toByte()
                if (position == last) {
                    // The deprecated String(byte[], hibyte) constructor puts 0 in each char's high
                    // byte, so each output byte becomes one char code from 0 to 255, read as
                    // unsigned.
                    return java.lang.String(out, 0) as String
                }
                position++
                current -= bytes!![keyIndex]
            }
        }
    }
}
