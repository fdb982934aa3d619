/*
 * Holds an optional primary and secondary option and renders them as text, joined with two pieces
 * of text rebuilt by decryptString. The companion keeps static counters, a stream key, and a byte
 * table set by initBytes from the init block, which decodeBytes reads to build method names.
 * decryptString expands its input through CipherStream.expand, then rewrites each char from index
 * 4 on through a char method resolved by reflection. A second resolved method advances the stream.
 * The first four chars serve only as a key and are cut from the output.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal data class OptionPair(val primary: PrimaryOption? = null, val secondary: SecondaryOption? = null) {
    private companion object {
        @JvmField
    var decryptEvenCounter: Int = 0
        @JvmField
    var decryptOddCounter: Int = 1
        @JvmField
    var streamKey: Long = -8340338384755344385L
        @JvmField
    var evenCounter: Int = 0
        @JvmField
    var oddCounter: Int = 1

        @JvmField
    var encodedBytes: ByteArray? = null

        @JvmField
    var seed: Int = 0

        init {
            initBytes()
        }

        @JvmStatic
        fun `initBytes`() {
            encodedBytes = byteArrayOf()
            seed = 29
        }

        // Builds a reflective member name from the encoded byte table.
        @JvmStatic
        fun `decodeBytes`(base: Int, step: Byte, count: Short, out: Array<Any?>) {
            val table = encodedBytes
            // The call in decryptString passes seed and 3, which is 1 since seed is 29. Step and
            // count are therefore 0, giving length 1, position 4 and a start value of 102.
            val length = count * 4 + 1
            var position = 4 - step * 3
            var current = 106 - base * 4
            val bytes = ByteArray(length)
            if (table == null) {
                current = position + length
                position++
            }
            var index = 0
            // Each later byte is the previous byte plus the next table entry, cut to 8 bits.
            while (true) {
                val next = index + 1
                bytes[index] = current.toByte()
                if (next == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                current += table!![position]
                position++
                index = next
            }
        }

        // Reverses the string obfuscation; the cipher steps are resolved reflectively and cached.
        @JvmStatic
        fun `decryptString`(text: String, shift: Int, out: Array<Any?>) {
            decryptOddCounter = (decryptEvenCounter + 27) % 128
            val chars = text.toCharArray()
            val stream = CipherStream()
            // CipherStream.expand receives the stream key xored with a fixed mask. The shift is
            // passed through to it as is.
            val decoded = CipherStream.expand(streamKey xor 0xC6DF1A4DD63D7407uL.toLong(), chars, shift)
            stream.position = 4
            decryptOddCounter = (decryptEvenCounter + 83) % 128
            // This loop never increments position itself, so it ends only through the step
            // method's effect on the stream.
            while (stream.position < decoded.size) {
                decryptOddCounter = (decryptEvenCounter + 47) % 128
                // offset trails position by 4, so the first rewritten char gets offset 0.
                stream.offset = stream.position - 4
                val target = stream.position
                // Each char is first xored with one of the first four decoded chars, picked by
                // position % 4.
                val mixed = (decoded[stream.position].code xor decoded[stream.position % 4].code).toLong()
                val offset = stream.offset.toLong()
                val key = streamKey
                val nextChar = try {
                    var charMethod = ReflectCache.methods.get(-1754741379)
                    if (charMethod == null) {
                        val owner = ReflectCache.loadClass((android.os.Process.myTid() shr 22) + 44, 720 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), TextUtils.indexOf("", "", 0, 0).toChar()) as Class<*>
                        val low = (seed and 3).toByte()
                        val lower = (low - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low.toInt(), lower, lower.toShort(), name)
                        charMethod = owner.getMethod(name[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        ReflectCache.methods.put(-1754741379, charMethod)
                    }
                    (charMethod as Method).invoke(null, mixed, offset, key) as Char
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
                // target is captured before the step call, so the write lands at the position just
                // processed.
                decoded[target] = nextChar
                try {
                    var stepMethod = ReflectCache.methods.get(1104599672)
                    if (stepMethod == null) {
                        val owner = ReflectCache.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 28, 2277 - View.MeasureSpec.makeMeasureSpec(0, 0), (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        stepMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methods.put(1104599672, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, stream, stream)
                } catch (failure: Throwable) {
                    throw failure.cause ?: failure
                }
            }
            // Fewer than four decoded chars make this String constructor throw, because the length
            // goes negative.
            out[0] = String(decoded, 4, decoded.size - 4)
        }
    }

    /**
     * The text is prefix, primary, separator and secondary in that order. A null primary or
     * secondary is written as "null" by Kotlin's nullable toString and string concatenation.
     */
    override fun toString(): String {
        val prefixShift = -1 - KeyEvent.getModifierMetaStateMask().toByte()
        val prefix = arrayOfNulls<Any>(1)
        decryptString("", prefixShift, prefix)
        val prefixText = (prefix[0] as String).intern()
        val primaryText = primary.toString()
        val separatorShift = KeyEvent.normalizeMetaState(0)
        val separator = arrayOfNulls<Any>(1)
        decryptString("", separatorShift, separator)
        val text = prefixText + primaryText + (separator[0] as String).intern() + secondary + ""
        // This counter update does not affect the returned text.
        oddCounter = (evenCounter + 111) % 128
        return text
    }

}
