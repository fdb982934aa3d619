/*
 * Adapts an integer provider to a DoubleValueSource: getValue looks up an integer under a key
 * produced at runtime by decode and widens a hit to Double, returning null on a miss. decode turns
 * an input string into text by reading it back to front, mapping each element through a character
 * table and subtracting a shift. The table remapping, the shift and the cursor movement each come
 * from a static method resolved reflectively. Each such method is located once through
 * ReflectRegistry.loadClass and a name built by decodeName, then cached in ReflectRegistry.cache
 * under a fixed id. All counters and tables live in the companion, so every instance and call
 * shares them, and initNames must have run before decode reaches decodeName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Keeps only the provider per instance; counters, tables and name bytes live in the companion and
 * are shared by every instance and every call.
 */
class ProvidedDoubleValue(
    private val provider: IntValueProvider
) : DoubleValueSource {

    /**
     * Reads the integer stored by [provider] and returns it as a [Double], or null when absent.
     */
    override fun getValue(): Double? {
        val unused = 2 % 2
        // Advances the shared counters on each call: valueShadow starts at 1, so the first call
        // computes 58, stores it in valueCounter and, being even, takes the else branch.
        val step = valueShadow + 57
        valueCounter = step % 128
        val parity = step % 2
        val empty: Double? = null
        val stored: Int?
        if (parity != 0) {
            val provider = this.provider
            val offset = 15 % Color.green(0)
            val keyHolder = arrayOfNulls<Any>(1)
            decode(null, offset, null, "", keyHolder)
            stored = provider.getInt((keyHolder[0] as String).intern())
            if (stored != null) {
                return stored.toDouble()
            }
        } else {
            // Color.green(0) extracts the green byte of a zero color, which is 0, so offset here
            // is 127; decode writes its text into keyHolder[0], which then serves as the lookup
            // key.
            val provider = this.provider
            val offset = 127 - Color.green(0)
            val keyHolder = arrayOfNulls<Any>(1)
            decode(null, offset, null, "", keyHolder)
            stored = provider.getInt((keyHolder[0] as String).intern())
            if (stored != null) {
                return stored.toDouble()
            }
        }
        // Reached only when the lookup found nothing; a hit returns earlier and leaves valueShadow
        // unchanged.
        val next = valueCounter + 81
        valueShadow = next % 128
        val nextParity = next % 2
        return empty
    }

    companion object {
        /**
         * Per-entry deltas that decodeName sums into member names; null until initNames runs, and
         * decode reads its first element as the decodeName seed.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * decodeCounter is only ever assigned 0, in init, so each step derived from it in decode
         * is 0 plus an odd constant, such as 79, and the even-step branches are not taken.
         */
        private var decodeCounter = 0
        private var decodeShadow = 0
        private var valueCounter = 0
        private var valueShadow = 0
        /**
         * useBytes is checked before useChars in decode, so with both set to true the byte input
         * path is the one taken.
         */
        private var useChars = false
        private var useBytes = false
        /**
         * Character table that decode indexes into after remapping each entry; the remapped copy
         * stays local, so alphabet itself is never modified.
         */
        private var alphabet: CharArray? = null
        /**
         * Argument to the reflective call that yields the shift subtracted from each output
         * character.
         */
        private var shiftSeed = 0

        /**
         * initNames runs before the counters are set, so nameBytes is ready before any decode call
         * reaches decodeName; both shadow fields start at 1.
         */
        init {
            initNames()
            decodeCounter = 0
            decodeShadow = 1
            valueCounter = 0
            valueShadow = 1
            useChars = true
            useBytes = true
            alphabet = charArrayOf()
            shiftSeed = 224901103
        }

        /**
         * Decodes text from [bytes], [chars] or [codes] through [alphabet] and stores it in [out].
         */
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?, out: Array<Any?>) {
            val unused = 2 % 2
            var byteData: ByteArray? = null
            // Each character becomes one byte under ISO-8859-1, so the byte array has the same
            // length as the string.
            if (bytes != null) {
                val step = decodeCounter + 79
                decodeShadow = step % 128
                if (step % 2 == 0) {
                    bytes.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                byteData = bytes.toByteArray(Charsets.ISO_8859_1)
            }
            val charData: CharArray?
            if (chars != null) {
                val step = decodeCounter + 87
                decodeShadow = step % 128
                if (step % 2 == 0) {
                    chars.toCharArray()
                    throw NullPointerException()
                }
                charData = chars.toCharArray()
            } else {
                charData = null
            }
            val cursor = DecodeCursor()
            // The table is remapped one entry at a time through a reflective Int-to-Char method;
            // because step is odd, index starts at 0 and every entry is converted.
            var table = alphabet
            if (table != null) {
                val step = decodeCounter + 15
                decodeShadow = step % 128
                val length: Int
                val mapped: CharArray
                var index: Int
                if (step % 2 == 0) {
                    length = table.size
                    mapped = CharArray(length)
                    index = 1
                } else {
                    length = table.size
                    mapped = CharArray(length)
                    index = 0
                }
                while (index < length) {
                    val c = table[index]
                    val converted: Char
                    try {
                        // The Method is resolved once: on a cache miss the class is loaded, its
                        // name is rebuilt by decodeName and the result is stored under the same
                        // id, so later calls skip the lookup.
                        var method = ReflectRegistry.cache.get(1989253885)
                        if (method == null) {
                            val cls = ReflectRegistry.loadClass(
                                27 - (Process.myTid() shr 22),
                                TextUtils.indexOf("", '0') + 2441,
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>
                            val seed = nameBytes!![0]
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seed.toShort(), (seed + 2).toByte(), nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            ReflectRegistry.cache.put(1989253885, method)
                        }
                        converted = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps whatever the target throws, so the cause is rethrown
                        // to surface the original exception; the null receiver means the target is
                        // static.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                    index++
                }
                table = mapped
            }
            // The shift is computed once per decode call and then subtracted from every output
            // character.
            val seedValue = shiftSeed
            val shift: Int
            try {
                var method = ReflectRegistry.cache.get(2121126195)
                if (method == null) {
                    val cls = ReflectRegistry.loadClass(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 59,
                        1722 - Color.green(0),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                    ) as Class<*>
                    val seed = nameBytes!![0]
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), seed.toShort(), (seed + 1).toByte(), nameHolder)
                    method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                    ReflectRegistry.cache.put(2121126195, method)
                }
                shift = (method as Method).invoke(null, seedValue) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Output is read back to front: for length 3, position 0 uses byte 2 and position 2
            // uses byte 0, and the signed byte value plus offset selects the table entry.
            if (useBytes) {
                cursor.length = byteData!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                // The loop body never increments cursor.position itself; the reflective call
                // below, given the cursor twice, is what moves it forward, so the loop ends only
                // if that call advances it.
                while (cursor.position < cursor.length) {
                    result[cursor.position] =
                        (table!![byteData[cursor.length - 1 - cursor.position] + offset].code - shift).toChar()
                    // Advances the cursor.
                    try {
                        var method = ReflectRegistry.cache.get(-511316555)
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ReflectRegistry.loadClass(
                                34 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                2818 - TextUtils.indexOf("", "", 0, 0),
                                ExpandableListView.getPackedPositionType(0L).toChar()
                            ) as Class<*>
                            val seed = nameBytes!![0]
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seed.toShort(), seed, nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            ReflectRegistry.cache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            var position = 0
            // Same reversed walk as the byte path, except that the table index is the character
            // code minus offset rather than plus.
            if (useChars) {
                cursor.length = charData!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    result[cursor.position] =
                        (table!![charData[cursor.length - 1 - cursor.position].code - offset].code - shift).toChar()
                    // Advances the cursor.
                    try {
                        var method = ReflectRegistry.cache.get(-511316555)
                        if (method == null) {
                            val cls = ReflectRegistry.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 35,
                                TextUtils.indexOf("", '0', 0) + 2819,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            ) as Class<*>
                            val seed = nameBytes!![0]
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), seed.toShort(), seed, nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            ReflectRegistry.cache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // Integer input path: unlike the other two, it advances the position itself, copying
            // the local position into the cursor at the top of each pass and stopping once it
            // reaches the length.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.position = position
                if (cursor.position >= cursor.length) {
                    break
                }
                val step = decodeCounter + 75
                decodeShadow = step % 128
                val parity = step % 2
                result[cursor.position] =
                    (table!![codes[cursor.length - 1 - cursor.position] - offset].code - shift).toChar()
                position = cursor.position + 1
            }
            out[0] = String(result)
        }

        /**
         * Rebuilds a reflective member name from [nameBytes].
         */
        private fun decodeName(seed: Short, count: Short, base: Byte, out: Array<Any?>) {
            // Builds count*2+1 bytes: the first is 111 - base, and each later one adds the next
            // nameBytes entry, starting at index 4 - seed*4 because index is incremented before
            // each read; for count 1 the output is v, v+b[4-4*seed], v+b[4-4*seed]+b[5-4*seed],
            // with sums wrapping when narrowed to Byte.
            var index = 3 - seed * 4
            val bytes = nameBytes
            val last = count * 2
            var value = 111 - base
            val result = ByteArray(last + 1)
            var position: Int
            if (bytes == null) {
                position = 0
                value = index + last
            } else {
                position = 0
            }
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the character with the same unsigned value, so
                    // the name has one character per byte.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += bytes!![index]
            }
        }

        /**
         * Internal, so other code in the module can reset the name bytes; the companion init calls
         * it before anything else.
         */
        internal fun initNames() {
            nameBytes = byteArrayOf()
            nameSeed = 152
        }
    }
}
