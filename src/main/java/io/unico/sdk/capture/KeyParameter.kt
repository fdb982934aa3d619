/*
 * KeyParameter wraps one nullable key string and exposes it as a single-entry map, with equality,
 * hashing and text output based on that key. The map's key and the toString prefix come from
 * decode. decode copies a slice of a character table and maps each character through methods that
 * are looked up by reflection and cached in ReflectionCache. It then rotates, reverses and offsets
 * the result as keys directs. The names of the reflected methods come from keyToHexStringMap,
 * which builds bytes from a byte table. Static counter pairs in the companion are shared by all
 * instances. They are updated by decode, asMap, equals, hashCode and toString, and their parity
 * picks branches in decode and hashCode.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Only key takes part in equals and hashCode, so two instances with equal keys are interchangeable
 * as map or set entries.
 */
class KeyParameter(private val key: String?) {
    companion object {
        /**
         * Byte table that keyToHexStringMap reads when it builds reflected method names; initKeys
         * assigns it.
         */
        private var hashCharsToHexCharsInIso88591: ByteArray? = null
        /**
         * initKeys sets this to 2, so each name lookup computes keyShift - 2 as 0.
         */
        private var keyShift = 0

        /**
         * Companion initializers run in textual order, so initKeys overwrites the two fields
         * declared above it before the counters below are initialized.
         */
        init {
            initKeys()
        }

        /**
         * The counters are paired: each step adds a constant to one member, stores the result
         * modulo 128 in the other, and may test its parity.
         */
        private var decodeCounter = 0
        private var decodeSeed = 1
        private var stateCounter = 0
        private var stateSeed = 1
        /**
         * Character table; decode copies keys[1] characters from it, starting at offset keys[0].
         */
        private var keyEncoding: CharArray? = charArrayOf()

        private fun initKeys() {
            hashCharsToHexCharsInIso88591 = byteArrayOf()
            keyShift = 2
        }

        // Decodes an encoded string described by keys and stores the result in out[0].
        private fun decode(
            values: String?,
            keys: IntArray,
            reverse: Boolean,
            out: Array<Any?>
        ) {
            try {
                // From the initial decodeSeed of 1, start is 32, which is even, so the first call
                // passes this check and sets decodeCounter to 32.
                val start = decodeSeed + 31
                decodeCounter = start % 128
                if (start % 2 != 0) {
                    throw NullPointerException()
                }
                // Each byte of values flags one output position: a byte equal to 1 selects the
                // transform cached at -906496827, and any other byte selects the one at
                // 1875659467.
                val srcBuff: ByteArray? =
                    if (values != null) (values as java.lang.String).getBytes("") else null
                val tempBuff = DecodeCursor()
                // keys layout: [0] is the start offset into the table, [1] the length, [2] a value
                // subtracted from every character when positive, and [3] a rotation count.
                val index = keys[0]
                val length = keys[1]
                val buffer = keys[2]
                val shift = keys[3]
                var source = keyEncoding
                // Each table character is passed through a one-argument reflected method, and the
                // Method is cached under 192865687 so the class and name are resolved only once.
                if (source != null) {
                    val seed = decodeCounter + 121
                    decodeSeed = seed % 128
                    val translated = CharArray(source.size)
                    for (i in source.indices) {
                        val c = source[i]
                        var method: Any? = ReflectionCache.methods.get(192865687)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                28 - Gravity.getAbsoluteGravity(0, 0),
                                2762 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            // With keyShift at 2, b is 0, so keyToHexStringMap receives cr 0,
                            // jobType 0 and amount 0x37.
                            val b = (keyShift - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            keyToHexStringMap(b.toShort(), b.toInt(), (b.toInt() or 0x37).toByte(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(192865687, method)
                        }
                        translated[i] = (method as Method).invoke(null, c.code) as Char
                    }
                    source = translated
                }
                var block = CharArray(length)
                // System.arraycopy throws IndexOutOfBoundsException when index plus length runs
                // past the table.
                System.arraycopy(source, index, block, 0, length)
                if (srcBuff != null) {
                    val dst = CharArray(length)
                    tempBuff.index = 0
                    var previous = '\u0000'
                    while (tempBuff.index < length) {
                        if (srcBuff[tempBuff.index].toInt() == 1) {
                            // The parity of decodeSeed + 89 picks between two copies of the same
                            // cached lookup; the odd copy ends by throwing, and the catch at the
                            // bottom rethrows it.
                            val seed = decodeSeed + 89
                            decodeCounter = seed % 128
                            if (seed % 2 != 0) {
                                val target = tempBuff.index
                                val current = block[tempBuff.index]
                                var method: Any? = ReflectionCache.methods.get(-906496827)
                                if (method == null) {
                                    val first = 52 - MotionEvent.axisFromString("")
                                    val second = 2387 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                    val elapsedCpuTime = Process.getElapsedCpuTime()
                                    val cls = ReflectionCache.loadClass(
                                        first,
                                        second,
                                        (38562 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
                                    ) as Class<*>
                                    val b = (keyShift - 2).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    keyToHexStringMap(b.toShort(), b.toInt(), (b.toInt() or 0x38).toByte(), name)
                                    method = cls.getMethod(
                                        name[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    ReflectionCache.methods.put(-906496827, method)
                                }
                                dst[target] = (method as Method).invoke(null, current.code, previous.code) as Char
                                throw NullPointerException()
                            }
                            val target = tempBuff.index
                            val current = block[tempBuff.index]
                            var method: Any? = ReflectionCache.methods.get(-906496827)
                            if (method == null) {
                                val first = TextUtils.lastIndexOf("", '0', 0) + 54
                                val second = View.MeasureSpec.makeMeasureSpec(0, 0) + 2387
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val cls = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 38560).toChar()
                                ) as Class<*>
                                val b = (keyShift - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                keyToHexStringMap(b.toShort(), b.toInt(), (b.toInt() or 0x38).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methods.put(-906496827, method)
                            }
                            dst[target] = (method as Method).invoke(null, current.code, previous.code) as Char
                        } else {
                            val target = tempBuff.index
                            val current = block[tempBuff.index]
                            var method: Any? = ReflectionCache.methods.get(1875659467)
                            if (method == null) {
                                val first = 29 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val second = View.MeasureSpec.makeMeasureSpec(0, 0) + 3113
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val cls = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 26765).toChar()
                                ) as Class<*>
                                val b = (keyShift - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                keyToHexStringMap(b.toShort(), b.toInt(), (b.toInt() or 0x36).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methods.put(1875659467, method)
                            }
                            dst[target] = (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                        // The loop index changes only through the reflected call below, which
                        // receives the cursor as both arguments, so that call must advance
                        // tempBuff.index for the loop to end.
                        previous = dst[tempBuff.index]
                        var method: Any? = ReflectionCache.methods.get(266633811)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 28,
                                2095 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            ) as Class<*>
                            val b = (keyShift - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            keyToHexStringMap(b.toShort(), b.toInt(), b, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(266633811, method)
                        }
                        (method as Method).invoke(null, tempBuff, tempBuff)
                    }
                    block = dst
                }

                var position = 0
                // Rotates left by shift: with length 5, shift 2 and "abcde", split is 3, and the
                // result is "cdeab".
                if (shift > 0) {
                    val dst = CharArray(length)
                    System.arraycopy(block, 0, dst, 0, length)
                    val split = length - shift
                    System.arraycopy(dst, 0, block, split, shift)
                    System.arraycopy(dst, shift, block, 0, split)
                }
                // Reverses the block in place through a copy; for example, "abc" becomes "cba".
                if (reverse) {
                    val dst = CharArray(length)
                    while (true) {
                        tempBuff.index = position
                        if (tempBuff.index >= length) {
                            break
                        }
                        dst[tempBuff.index] = block[length - tempBuff.index - 1]
                        position = tempBuff.index + 1
                    }
                    block = dst
                }
                // The offset in keys[2] is subtracted from every character; for example, 'd' (100)
                // minus 3 gives 'a' (97).
                if (buffer > 0) {
                    tempBuff.index = 0
                    val seed = decodeSeed + 87
                    decodeCounter = seed % 128
                    while (tempBuff.index < length) {
                        block[tempBuff.index] = (block[tempBuff.index].code - keys[2]).toChar()
                        tempBuff.index++
                    }
                }
                val result = String(block)
                val end = decodeCounter + 23
                decodeSeed = end % 128
                // When decodeCounter + 23 is even, the result is discarded by a throw, and out[0]
                // stays unset.
                if (end % 2 == 0) {
                    throw NullPointerException()
                }
                out[0] = result
            } catch (th: Throwable) {
                // This unwraps one level of cause, such as the InvocationTargetException that
                // Method.invoke raises, so callers see the inner exception.
                throw th.cause ?: th
            }
        }

        // Decodes a reflective member name from the key bytes and stores it in out[0].
        private fun keyToHexStringMap(
            cr: Short,
            jobType: Int,
            amount: Byte,
            out: Array<Any?>
        ) {
            // The method builds a block of 1 - 2 * jobType bytes. The first byte is amount + 65,
            // and each later byte subtracts the next table entry, starting at offset cr * 4 + 4.
            val keyEncoding = hashCharsToHexCharsInIso88591
            val doubled = jobType * 2
            var current = amount + 65
            var position = cr * 4 + 4
            // With jobType 0, the block holds one byte, and the loop returns right after writing
            // it, so the name is a single character.
            val block = ByteArray(1 - doubled)
            val last = 0 - doubled
            var written = -1
            // When the table is null, the first byte is negated and offset by last, and the read
            // position starts one later.
            if (keyEncoding == null) {
                current = -current + last
                position++
                written = -1
            }
            while (true) {
                written++
                block[written] = current.toByte()
                if (written == last) {
                    // The bytes are read as ISO-8859-1, so each byte maps to exactly one
                    // character.
                    out[0] = String(block, Charsets.ISO_8859_1)
                    return
                }
                current = -keyEncoding!![position] + current
                position++
            }
        }
    }

    /**
     * Returns a one-entry map whose key is the decoded, interned name and whose value is key,
     * including a null key.
     */
    fun asMap(): Map<String, Any?> {
        val seed = stateSeed + 97
        stateCounter = seed % 128
        val keys = intArrayOf()
        val str = arrayOfNulls<Any>(1)
        decode("", keys, false, str)
        val curveFitValues: Map<String, Any?> = mapOf((str[0] as String).intern() to key)
        val next = stateSeed + 9
        stateCounter = next % 128
        return curveFitValues
    }

    /**
     * Returns true for the same instance or for another KeyParameter with an equal key; the
     * counter updates do not change the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val seed = stateSeed + 95
            stateCounter = seed % 128
            return true
        }
        if (other is KeyParameter) {
            if (key != other.key) {
                return false
            }
            val seed = stateSeed + 95
            stateCounter = seed % 128
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // From the initial stateCounter of 0, seed is 41, which is odd, so the call stores 41 in
        // stateSeed and goes on to the hash.
        val seed = stateCounter + 41
        stateSeed = seed % 128
        if (seed % 2 == 0) {
            throw NullPointerException()
        }
        val key = this.key
        // A null key hashes to 0; otherwise the result is the key's own hashCode, which matches
        // equals.
        return if (key == null) {
            0
        } else {
            val hash = key.hashCode()
            val next = stateCounter + 35
            stateSeed = next % 128
            hash
        }
    }

    /**
     * Decodes a prefix with reverse set to true and appends key; a null key is rendered as "null"
     * by string concatenation.
     */
    override fun toString(): String {
        val keys = intArrayOf()
        val str = arrayOfNulls<Any>(1)
        decode("", keys, true, str)

        val hashKeyByteSizeStr = (str[0] as String).intern() + key + ""
        val seed = stateSeed + 57
        stateCounter = seed % 128
        return hashKeyByteSizeStr
    }
}
