/*
 * Turns a fetch from a ValueSource into a string outcome, and keeps a companion of static helpers
 * that rebuild text from character arrays. fetchValue passes both arguments to the source
 * unchanged and returns the payload's value on success, while a failure keeps its error. The
 * helpers share the companion's counters, keys and byte table. decryptString calls decodeBytes to
 * build the name of each method it looks up, so the table must be set by initBytes, which the
 * companion's init block runs before any helper can be called.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class DefaultValueFetcher(private val source: ValueSource) : ValueFetcher {
    private companion object {
        @JvmField
        var evenCounter: Int = 0
        @JvmField
        var oddCounter: Int = 1
        @JvmField
        var charKey: Char = 0xF159.toChar()
        @JvmField
        var intKey: Int = -141954727
        @JvmField
        var longKey: Long = -8156958218762580784L

        @JvmField
        var encodedBytes: ByteArray? = null

        @JvmField
        var seed: Int = 0

        init {
            initBytes()
        }

        /**
         * Sets the byte table and seed that decodeBytes reads; it runs once, from the init block.
         */
        private fun initBytes(): Unit {
            encodedBytes = byteArrayOf()
            seed = 141
        }

        // Builds a reflective member name from the encoded byte table.
        private fun decodeBytes(offset: Int, count: Short, base: Int, out: Array<Any?>) {
            // The name length is 1 - count * 4, so count 0 gives one byte and count -1 gives five;
            // a positive count gives a negative size and ByteArray throws.
            val length = 1 - count * 4
            val table = encodedBytes
            var current = 116 - base
            var position = offset * 2 + 4
            val bytes = ByteArray(length)
            // With a null table, the first byte comes from position and length instead of from
            // base.
            if (table == null) {
                val next = position + 1
                current = -position + length
                position = next
            }
            var index = 0
            // Each byte after the first is the previous byte minus the next table entry, cut to 8
            // bits; starting at 116 with entries 3 and 5 gives 116, 113, 108. ISO-8859-1 maps each
            // byte to exactly one char.
            while (true) {
                bytes[index] = current.toByte()
                if (++index == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                position++
                current = -delta + current
            }
        }

        // Reverses the string obfuscation; the cipher steps are resolved reflectively and cached.
        private fun decryptString(shift: Int, keyText: String?, dataText: String?, seedText: String?, mask: Char, out: Array<Any?>) {
            // The counters stay in 0..127 through % 128, and in this file they are only read to
            // compute each other, never to shape the result.
            evenCounter = (oddCounter + 57) % 128
            val seedChars = seedText?.toCharArray()
            val dataChars = if (dataText != null) {
                evenCounter = (oddCounter + 95) % 128
                dataText.toCharArray()
            } else {
                null
            }
            val keyChars = if (keyText != null) {
                oddCounter = (evenCounter + 23) % 128
                keyText.toCharArray()
            } else {
                null
            }
            val cursor = CipherCursor()
            // seedText, keyText and dataText must all be non-null, or the !! throws. The key needs
            // at least three chars. Once the data has four or more chars, the seed needs at least
            // four.
            val seedLength = seedChars!!.size
            val seedCopy = CharArray(seedLength)
            val keyLength = keyChars!!.size
            val keyCopy = CharArray(keyLength)
            // The loop writes into seedCopy and keyCopy, so each call mutates only its own arrays.
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            // Before the loop starts, the mask is xored into the first seed char and the shift is
            // added to the third key char.
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            keyCopy[2] = (keyCopy[2].code + shift.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val result = CharArray(dataLength)
            cursor.index = 0
            while (cursor.index < dataLength) {
                oddCounter = (evenCounter + 9) % 128
                var firstIndex = 0
                var secondIndex = 0
                try {
                    // Each step method is found by reflection only on first use: a class from
                    // ReflectCache.loadClass and a name from decodeBytes. It is then stored in
                    // ReflectCache.methods under a fixed integer key, so later iterations and
                    // calls reuse it.
                    var indexMethod = ReflectCache.methods.get(1701627852)
                    if (indexMethod == null) {
                        val owner = ReflectCache.loadClass((ViewConfiguration.getLongPressTimeout() shr 16) + 27, 2011 - TextUtils.lastIndexOf("", '0', 0, 0), (33768 - android.os.Process.getGidForName("")).toChar()) as Class<*>
                        val zero: Byte = 0
                        val tableSize = encodedBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toInt(), zero.toShort(), tableSize.toInt(), name)
                        indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        ReflectCache.methods.put(1701627852, indexMethod)
                    }
                    // Both indices come from the cursor and index keyCopy and seedCopy directly,
                    // so they must fall inside those arrays.
                    firstIndex = (indexMethod as Method).invoke(null, cursor) as Int
                    var secondMethod = ReflectCache.methods.get(1686150497)
                    if (secondMethod == null) {
                        val first = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 55
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectCache.loadClass(first, (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1092, (ViewConfiguration.getTouchSlop() shr 8).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                        ReflectCache.methods.put(1686150497, secondMethod)
                    }
                    secondIndex = (secondMethod as Method).invoke(null, cursor) as Int
                } catch (failure: Throwable) {
                    // Method.invoke wraps the target's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the target's own exception, or the throwable
                    // itself when it has no cause.
                    throw failure.cause ?: failure
                }
                val product = seedCopy[cursor.index % 4].code * 32718
                val keyChar = keyCopy[firstIndex]
                try {
                    var stepMethod = ReflectCache.methods.get(1798546916)
                    if (stepMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectCache.loadClass(28 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), (ViewConfiguration.getTouchSlop() shr 8) + 2522, (Drawable.resolveOpacity(0, 0) + 5643).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 3, name)
                        stepMethod = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectCache.methods.put(1798546916, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, cursor, product, keyChar.code)
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
                val secondProduct = seedCopy[secondIndex].code * 32718
                val secondKeyChar = keyCopy[firstIndex]
                val mixed = try {
                    var mixMethod = ReflectCache.methods.get(44862285)
                    if (mixMethod == null) {
                        val owner = ReflectCache.loadClass((ViewConfiguration.getJumpTapTimeout() shr 16) + 27, 2439 - ImageFormat.getBitsPerPixel(0), (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 2, name)
                        mixMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectCache.methods.put(44862285, mixMethod)
                    }
                    (mixMethod as Method).invoke(null, secondProduct, secondKeyChar.code) as Char
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
                // The mixed char replaces the key slot at secondIndex, and the seed slot at the
                // same index takes cursor.current, so later chars depend on earlier ones.
                keyCopy[secondIndex] = mixed
                seedCopy[secondIndex] = cursor.current
                val target = cursor.index
                val dataChar = dataChars[cursor.index]
                // Each stored key is xored with the same 64-bit mask before use. The intKey term
                // is cut to Int and the charKey term to a 16-bit Char, and only the low 16 bits of
                // the final xor survive as the output char.
                val folded = seedCopy[secondIndex].code.toLong() xor dataChar.code.toLong() xor (longKey xor 0xB3507951F789F159uL.toLong())
                result[target] = ((intKey.toLong() xor 0xB3507951F789F159uL.toLong()).toInt().toLong() xor folded xor (charKey.code.toLong() xor 0xB3507951F789F159uL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
                cursor.index++
            }
            // The result has one output char per data char.
            out[0] = String(result)
            return
        }
    }

    /**
     * The success data is cast to FetchResponse, which throws if the source returns anything else.
     * A null payload or value becomes an empty string instead of a failure.
     */
    override suspend fun fetchValue(first: String?, second: String?): Outcome<String> {
        return when (val outcome = source.fetch(first, second)) {
            is Outcome.Success -> Outcome.Success((outcome.data() as FetchResponse).payload()?.value() ?: "")
            is Outcome.Failure -> Outcome.Failure<String>(outcome.error())
        }
    }
}
