/*
 * Wraps the result of a capture as either an integer code or a CaptureDetail payload. Each variant
 * exposes its value through an accessor and defines equality and hashing on that value alone. Its
 * toString joins a label from decode with the wrapped value. decode first runs every entry of the
 * companion's alphabet, and the alphabet key, through a method found by reflection. It then
 * rebuilds the text two characters at a time over that table and XORs the result with a fixed
 * mask. Reflective methods come from RuntimeLoader.loadClass plus a name from methodName and are
 * cached in RuntimeLoader.methodCache under fixed integer keys, which both variants use. Each
 * companion also keeps unsynchronized counters that its accessor, equals, hashCode and toString
 * rewrite.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// Reflective calls report failures wrapped; the original cause is rethrown when there is one.
private inline fun <T> unwrapCause(block: () -> T): T =
    try {
        block()
    } catch (e: Throwable) {
        // A throwable with no cause is rethrown unchanged, so a failed cast or a lookup error with
        // no cause reaches the caller as raised. Anything that has a cause loses its outer layer
        // whatever its type, not only the wrapper that Method.invoke adds.
        throw e.cause ?: e
    }

/**
 * The two variants shown here each hold one private value and read it through a function rather
 * than a property, so callers must call value() or payload() after checking the variant.
 */
sealed class CaptureOutcome {
    /**
     * Holds a single Int, and equals and hashCode both look only at that Int, so two instances
     * built from the same code compare equal.
     */
    class WithCode(private val value: Int) : CaptureOutcome() {

        fun value(): Int {
            // The counter is read from accessParity once at entry and written twice into
            // accessCounter, each time mod 128, so only the second write survives. For example,
            // accessParity 60 writes 137 % 128 = 9 and then 149 % 128 = 21.
            val counter = accessParity
            accessCounter = (counter + 77) % 128
            val result = value
            accessCounter = (counter + 89) % 128
            return result
        }

        override fun equals(other: Any?): Boolean {
            // accessParity is set from accessCounter on entry and set again on a value mismatch,
            // so equals also rewrites shared companion state.
            val counter = accessCounter
            accessParity = (counter + 109) % 128
            if (this === other) return true
            // A null, a WithPayload or any other type fails this check and yields false before any
            // value comparison.
            if (other !is WithCode) return false
            if (value != other.value) {
                accessParity = (counter + 73) % 128
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // The step is stored mod 128 in accessParity, so it stays within 0..127 when the
            // counter starts non-negative.
            val step = accessCounter + 85
            accessParity = step % 128
            if (step % 2 == 0) {
                value.hashCode()
                throw NullPointerException()
            }
            // An Int hashes to itself, so WithCode(7) gives 7, which keeps hashing consistent with
            // equals comparing only value.
            val hash = value.hashCode()
            val next = accessParity + 31
            accessCounter = next % 128
            return hash
        }

        override fun toString(): String {
            // The length and shift handed to decode are computed from platform calls plus fixed
            // constants, and length sets how many characters of source decode reads.
            val length = TextUtils.indexOf("", "", 0) + 11
            val shift = (45 - TextUtils.lastIndexOf("", '0')).toByte()
            // intern returns the pooled instance of the decoded label, and appending value then
            // makes a new String for each call.
            val text = decode(length, "", shift).intern() + value + ""
            val step = accessCounter + 21
            accessParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return text
        }

        /**
         * State here is shared by every WithCode instance and is read and written without locking,
         * so concurrent calls can interleave the counter updates.
         */
        companion object {
            /**
             * methodName reads its byte deltas from this array by index, so the cursor values it
             * computes must stay inside its bounds.
             */
            private val nameBytes = byteArrayOf()
            private val nameBytesMark = 128
            private var decodeCounter = 0
            private var decodeParity = 1
            private var accessCounter = 0
            private var accessParity = 1
            /**
             * Holds the table that decode translates entry by entry at the start of each call, and
             * the grid it indexes is key characters wide.
             */
            private var alphabet = charArrayOf()
            /**
             * Translated by the same reflective method as the alphabet entries, its resulting char
             * code becomes the grid width key used in every row * key + column index.
             */
            private var alphabetKey = '\ue9a1'

            // Decodes an encrypted text by pairs over a reflectively decoded alphabet.
            private fun decode(length: Int, source: String, shift: Byte): String {
                // Characters are read by index up to length, so source must have at least length
                // characters or indexing throws.
                val chars = source.toCharArray()
                val cipher = CipherState()
                // alphabet is only read here and never reassigned in this class, so every call
                // translates the stored table again, and the local table switches to the
                // translated copy afterwards.
                var table = alphabet
                val decodedTable = CharArray(table.size)
                var index = 0
                while (index < table.size) {
                    val step = decodeCounter + 15
                    decodeParity = step % 128
                    if (step % 2 == 0) {
                        val entry = table[index]
                        decodedTable[index] = unwrapCause {
                            // The single-Int translation method is looked up under key 2012443835.
                            // On a miss, the owning class is loaded from platform-derived
                            // arguments and the name from methodName, then the method is cached so
                            // later entries and later calls skip loading.
                            var method = RuntimeLoader.methodCache[2012443835]
                            if (method == null) {
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val classId = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 28
                                val classOffset = AndroidCharacter.getMirror('0').code + 2952
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val owner = RuntimeLoader.loadClass(
                                    classId,
                                    classOffset,
                                    (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val seed = (nameBytes[2] + 1).toByte()
                                // The method is found with a single Int parameter and invoked with
                                // a null receiver, so it must be static. Its result is cast to
                                // Char, and a different return type fails here with
                                // ClassCastException.
                                method = owner.getMethod(methodName(seed, seed.toInt(), seed.toShort()), Int::class.java)
                                RuntimeLoader.methodCache[2012443835] = method
                            }
                            (method as Method).invoke(null, entry.code) as Char
                        }
                        continue
                    }
                    // On this branch the entry is translated and index advances by one, filling
                    // decodedTable in order.
                    val entry = table[index]
                    decodedTable[index] = unwrapCause {
                        var method = RuntimeLoader.methodCache[2012443835]
                        if (method == null) {
                            val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 29
                            val classOffset = (android.os.Process.myPid() shr 22) + 3000
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = RuntimeLoader.loadClass(
                                classId,
                                classOffset,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val seed = (nameBytes[2] + 1).toByte()
                            method = owner.getMethod(methodName(seed, seed.toInt(), seed.toShort()), Int::class.java)
                            RuntimeLoader.methodCache[2012443835] = method
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    }
                    index++
                }
                table = decodedTable

                // Goes through the same cache key as the table entries, so the method resolved by
                // the loop is reused and no class is loaded here after the loop has run.
                val key = unwrapCause {
                    var method = RuntimeLoader.methodCache[2012443835]
                    if (method == null) {
                        val owner = RuntimeLoader.loadClass(
                            29 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3000,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val seed = (nameBytes[2] + 1).toByte()
                        method = owner.getMethod(methodName(seed, seed.toInt(), seed.toShort()), Int::class.java)
                        RuntimeLoader.methodCache[2012443835] = method
                    }
                    (method as Method).invoke(null, alphabetKey.code) as Char
                }.code

                // For an odd length, the last character lies outside the pairs and is only shifted
                // back. For example, length 11 gives pairEnd 10, so result[10] = chars[10] - shift
                // and characters 0 to 9 form five pairs.
                val result = CharArray(length)
                val pairEnd: Int
                if (length % 2 != 0) {
                    pairEnd = length - 1
                    result[pairEnd] = (chars[pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }
                // A length of 0 or 1 skips pair decoding entirely, so at most the single odd
                // character is produced before masking.
                if (pairEnd > 1) {
                    val step = decodeCounter + 91
                    decodeParity = step % 128
                    cipher.position = 0
                    // pairEnd is even, so position + 1 never passes pairEnd and every pair has a
                    // second character.
                    while (cipher.position < pairEnd) {
                        cipher.first = chars[cipher.position]
                        cipher.second = chars[cipher.position + 1]
                        // Two equal characters bypass the grid and are each shifted back. With
                        // shift 45, for instance, 'x' (120) becomes 'K' (75).
                        if (cipher.first == cipher.second) {
                            result[cipher.position] = (cipher.first.code - shift).toChar()
                            result[cipher.position + 1] = (cipher.second.code - shift).toChar()
                            val next = decodeParity + 3
                            decodeCounter = next % 128
                        } else {
                            // The thirteen-argument method cached under key -1628500186 receives
                            // cipher and key repeatedly, and its int result is compared with
                            // cipher.secondColumn to pick one of three branches. The row and
                            // column fields read below all live on cipher, the object passed in
                            // that call.
                            val resolvedColumn = unwrapCause {
                                var method = RuntimeLoader.methodCache[-1628500186]
                                if (method == null) {
                                    val owner = RuntimeLoader.loadClass(
                                        MotionEvent.axisFromString("") + 30,
                                        3113 - TextUtils.getOffsetBefore("", 0),
                                        (26766 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                                    ) as Class<*>
                                    val seed = (nameBytes[2] + 1).toByte()
                                    method = owner.getMethod(
                                        methodName(seed, seed.toInt(), (seed.toInt() or 0x38).toByte().toShort()),
                                        Any::class.java, Any::class.java, Int::class.java,
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java, Any::class.java,
                                        Int::class.java, Any::class.java, Any::class.java, Int::class.java, Any::class.java
                                    )
                                    RuntimeLoader.methodCache[-1628500186] = method
                                }
                                (method as Method).invoke(
                                    null, cipher, cipher, key, cipher, cipher, key, cipher,
                                    cipher, key, cipher, cipher, key, cipher
                                ) as Int
                            }
                            // Same column: the first index comes from a second reflective method
                            // cached under key 649808315, and the second is the plain grid index
                            // of the second character's row and column.
                            if (resolvedColumn == cipher.secondColumn) {
                                val firstIndex = unwrapCause {
                                    var method = RuntimeLoader.methodCache[649808315]
                                    if (method == null) {
                                        val owner = RuntimeLoader.loadClass(
                                            27 - View.combineMeasuredStates(0, 0),
                                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2633,
                                            TextUtils.indexOf("", "", 0).toChar()
                                        ) as Class<*>
                                        val seed = (nameBytes[2] + 1).toByte()
                                        method = owner.getMethod(
                                            methodName(seed, seed.toInt(), (seed.toInt() or 0x33).toByte().toShort()),
                                            Any::class.java, Any::class.java, Int::class.java,
                                            Int::class.java, Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                            Any::class.java, Int::class.java, Any::class.java
                                        )
                                        RuntimeLoader.methodCache[649808315] = method
                                    }
                                    (method as Method).invoke(
                                        null, cipher, cipher, key, key, cipher, cipher, key,
                                        key, cipher, key, cipher
                                    ) as Int
                                }
                                val secondIndex = cipher.secondRow * key + cipher.secondColumn
                                result[cipher.position] = table[firstIndex]
                                result[cipher.position + 1] = table[secondIndex]
                            } else if (cipher.firstRow == cipher.secondRow) {
                                val next = decodeParity + 47
                                decodeCounter = next % 128
                                cipher.firstColumn = (cipher.firstColumn + key - 1) % key
                                cipher.secondColumn = (cipher.secondColumn + key - 1) % key
                                val firstIndex = cipher.firstRow * key + cipher.firstColumn
                                val secondIndex = cipher.secondRow * key + cipher.secondColumn
                                result[cipher.position] = table[firstIndex]
                                result[cipher.position + 1] = table[secondIndex]
                            } else {
                                val firstIndex = cipher.firstRow * key + cipher.secondColumn
                                val secondIndex = cipher.secondRow * key + cipher.firstColumn
                                result[cipher.position] = table[firstIndex]
                                result[cipher.position + 1] = table[secondIndex]
                            }
                        }
                        cipher.position += 2
                    }
                }
                // The decoded characters are XORed with a mask chosen by the parity of
                // decodeCounter + 95. On the odd branch the mask is 0x359a and each position
                // advances by one.
                var position = 0
                while (position < length) {
                    val step = decodeCounter + 95
                    decodeParity = step % 128
                    if (step % 2 == 0) {
                        result[position] = (result[position].code xor 0x6ba9).toChar()
                        position += 16
                        continue
                    }
                    result[position] = (result[position].code xor 0x359a).toChar()
                    position++
                }
                // The result holds exactly length characters, including any produced from the odd
                // trailing character.
                return String(result)
            }

            // Builds a method name from the name bytes.
            private fun methodName(seed: Byte, offset: Int, start: Short): String {
                // The name has seed * 3 + 1 bytes, so a seed of 2 builds 7. The first byte is 122
                // - start, and each later byte is the previous value minus the next source byte,
                // read from index offset * 3 + 4 onward.
                val last = seed * 3
                val source = nameBytes
                var value = 122 - start
                var cursor = offset * 3 + 4
                val bytes = ByteArray(last + 1)
                var index = -1
                while (true) {
                    index++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        // The hibyte constructor makes each char (0 << 8) | (byte & 0xff), so a
                        // byte of -1 becomes char 255 rather than a multi-byte sequence.
                        return java.lang.String(bytes, 0).toString()
                    }
                    // value is an Int and is only narrowed when stored, so it can drift past the
                    // byte range while each stored byte keeps just its low eight bits.
                    value = -source[cursor] + value
                    cursor++
                }
            }
        }
    }

    /**
     * Holds a single CaptureDetail. Equality and hashing delegate to that object's equals and
     * hashCode, so the behaviour of CaptureDetail decides when two outcomes match.
     */
    class WithPayload(private val payload: CaptureDetail) : CaptureOutcome() {

        fun payload(): CaptureDetail {
            // Like WithCode.value(), this writes accessCounter twice from the entry value of
            // accessParity, and only the second write, (counter + 77) % 128, survives.
            val counter = accessParity
            accessCounter = (counter + 5) % 128
            val result = payload
            accessCounter = (counter + 77) % 128
            return result
        }

        override fun equals(other: Any?): Boolean {
            val counter = accessParity
            val step = counter + 45
            var next = step % 128
            accessCounter = next
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            if (this === other) {
                next += 33
                accessParity = next % 128
                return true
            }
            // Anything that is not a WithPayload, including a WithCode carrying an equal-looking
            // value, returns false here.
            if (other !is WithPayload) {
                accessCounter = (counter + 53) % 128
                return false
            }
            // The != operator calls payload.equals, so a CaptureDetail without its own equals
            // compares by identity and two separately built payloads then differ.
            if (payload != other.payload) {
                val current = accessCounter
                accessParity = (current + 65) % 128
                accessParity = (current + 43) % 128
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            val step = accessCounter + 111
            accessParity = step % 128
            val parity = step % 2
            // Gives the payload's own hash code, which is what lets equal payloads produce equal
            // hashes.
            val hash = payload.hashCode()
            if (parity == 0) {
                val zero = 0
                84 / zero
            }
            return hash
        }

        override fun toString(): String {
            // As in WithCode, length and shift for decode come from platform calls plus constants,
            // and the decoded label comes before the payload's own toString text.
            val length = ExpandableListView.getPackedPositionGroup(0L) + 13
            val shift = (85 - Color.green(0)).toByte()
            val text = decode(length, "", shift).intern() + payload + ""
            val step = accessCounter + 111
            accessParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return text
        }

        /**
         * These counters and tables belong to WithPayload alone, but decode uses the same
         * RuntimeLoader.methodCache keys as WithCode, so whichever class resolves a key first
         * stores the Method the other then reuses.
         */
        companion object {
            private val nameBytes = byteArrayOf()
            private val nameBytesMark = 194
            private var decodeCounter = 0
            private var decodeParity = 1
            private var accessCounter = 0
            private var accessParity = 1
            private var alphabet = charArrayOf()
            private var alphabetKey = '\ue9a6'

            // Decodes an encrypted text by pairs over a reflectively decoded alphabet.
            private fun decode(length: Int, source: String, shift: Byte): String {
                val chars = source.toCharArray()
                val cipher = CipherState()
                var table = alphabet
                val decodedTable = CharArray(table.size)
                // Every entry is translated exactly once, in order, through the method cached
                // under key 2012443835.
                for (index in table.indices) {
                    val entry = table[index]
                    decodedTable[index] = unwrapCause {
                        var method = RuntimeLoader.methodCache[2012443835]
                        if (method == null) {
                            val owner = RuntimeLoader.loadClass(
                                View.resolveSize(0, 0) + 29,
                                3000 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            ) as Class<*>
                            // The seed comes from nameBytes[3], and methodName here takes its
                            // arguments in a different order and with a different formula from
                            // WithCode's.
                            val seed = nameBytes[3]
                            method = owner.getMethod(
                                methodName(seed.toInt(), (seed.toInt() or 0x38).toByte().toInt(), seed.toShort()),
                                Int::class.java
                            )
                            RuntimeLoader.methodCache[2012443835] = method
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    }
                }
                table = decodedTable

                // The key is translated by the same cached method, and its char code sets the grid
                // width for every index computed below.
                val key = unwrapCause {
                    var method = RuntimeLoader.methodCache[2012443835]
                    if (method == null) {
                        val classId = ExpandableListView.getPackedPositionType(0L) + 29
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = RuntimeLoader.loadClass(
                            classId,
                            3000 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            Drawable.resolveOpacity(0, 0).toChar()
                        ) as Class<*>
                        val seed = nameBytes[3]
                        method = owner.getMethod(
                            methodName(seed.toInt(), (seed.toInt() or 0x38).toByte().toInt(), seed.toShort()),
                            Int::class.java
                        )
                        RuntimeLoader.methodCache[2012443835] = method
                    }
                    (method as Method).invoke(null, alphabetKey.code) as Char
                }.code

                val result = CharArray(length)
                val pairEnd: Int
                if (length % 2 != 0) {
                    pairEnd = length - 1
                    result[pairEnd] = (chars[pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }
                // As in WithCode, lengths 0 and 1 skip the pair loop, and an odd length has
                // already decoded its last character by shift alone.
                if (pairEnd > 1) {
                    val step = decodeParity + 77
                    decodeCounter = step % 128
                    cipher.position = 0
                    while (cipher.position < pairEnd) {
                        val loopStep = decodeCounter + 51
                        decodeParity = loopStep % 128
                        cipher.first = chars[cipher.position]
                        cipher.second = chars[cipher.position + 1]
                        // A pair of identical characters is shifted back by shift without touching
                        // the grid.
                        if (cipher.first == cipher.second) {
                            result[cipher.position] = (cipher.first.code - shift).toChar()
                            result[cipher.position + 1] = (cipher.second.code - shift).toChar()
                        } else {
                            val resolvedColumn = unwrapCause {
                                var method = RuntimeLoader.methodCache[-1628500186]
                                if (method == null) {
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val owner = RuntimeLoader.loadClass(
                                        29 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                        3113 - View.getDefaultSize(0, 0),
                                        (26766 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                                    ) as Class<*>
                                    val seed = nameBytes[3]
                                    method = owner.getMethod(
                                        methodName(seed.toInt(), seed.toInt(), seed.toShort()),
                                        Any::class.java, Any::class.java, Int::class.java,
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java, Any::class.java,
                                        Int::class.java, Any::class.java, Any::class.java, Int::class.java, Any::class.java
                                    )
                                    RuntimeLoader.methodCache[-1628500186] = method
                                }
                                (method as Method).invoke(
                                    null, cipher, cipher, key, cipher, cipher, key, cipher,
                                    cipher, key, cipher, cipher, key, cipher
                                ) as Int
                            }
                            // Same-column pairs use the reflective index method cached under key
                            // 649808315 for the first character and the plain grid index for the
                            // second.
                            if (resolvedColumn == cipher.secondColumn) {
                                val firstIndex = unwrapCause {
                                    var method = RuntimeLoader.methodCache[649808315]
                                    if (method == null) {
                                        val classId = 26 - TextUtils.lastIndexOf("", '0', 0, 0)
                                        val complex = TypedValue.complexToFloat(0)
                                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                        val owner = RuntimeLoader.loadClass(
                                            classId,
                                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 2633,
                                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                        ) as Class<*>
                                        val seed = nameBytes[3]
                                        method = owner.getMethod(
                                            methodName(seed.toInt(), (seed + 5).toByte().toInt(), seed.toShort()),
                                            Any::class.java, Any::class.java, Int::class.java,
                                            Int::class.java, Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                            Any::class.java, Int::class.java, Any::class.java
                                        )
                                        RuntimeLoader.methodCache[649808315] = method
                                    }
                                    (method as Method).invoke(
                                        null, cipher, cipher, key, key, cipher, cipher, key,
                                        key, cipher, key, cipher
                                    ) as Int
                                }
                                val secondIndex = cipher.secondRow * key + cipher.secondColumn
                                result[cipher.position] = table[firstIndex]
                                result[cipher.position + 1] = table[secondIndex]
                            } else if (cipher.firstRow == cipher.secondRow) {
                                cipher.firstColumn = (cipher.firstColumn + key - 1) % key
                                cipher.secondColumn = (cipher.secondColumn + key - 1) % key
                                val firstIndex = cipher.firstRow * key + cipher.firstColumn
                                val secondIndex = cipher.secondRow * key + cipher.secondColumn
                                result[cipher.position] = table[firstIndex]
                                result[cipher.position + 1] = table[secondIndex]
                            } else {
                                val firstIndex = cipher.firstRow * key + cipher.secondColumn
                                val secondIndex = cipher.secondRow * key + cipher.firstColumn
                                result[cipher.position] = table[firstIndex]
                                result[cipher.position + 1] = table[secondIndex]
                                val next = decodeCounter + 13
                                decodeParity = next % 128
                            }
                        }
                        cipher.position += 2
                        val next = decodeParity + 83
                        decodeCounter = next % 128
                    }
                }
                // Every character gets the same 0x359a mask. For example 0x0041 becomes 0x35db,
                // and XORing again restores 0x0041.
                for (position in 0 until length) {
                    result[position] = (result[position].code xor 0x359a).toChar()
                }
                return String(result)
            }

            // Builds a method name from the name bytes.
            private fun methodName(offset: Int, base: Int, last: Short): String {
                val source = nameBytes
                var value = base + 66
                val end = last * 3
                var cursor = offset * 4 + 4
                val bytes = ByteArray(end + 1)
                var index = 0
                while (true) {
                    bytes[index] = value.toByte()
                    if (index == end) {
                        // Uses the same hibyte-zero String constructor as WithCode, turning each
                        // byte into the char with code byte & 0xff.
                        return java.lang.String(bytes, 0).toString()
                    }
                    index++
                    val delta = source[cursor]
                    cursor++
                    value += delta
                }
            }
        }
    }
}
