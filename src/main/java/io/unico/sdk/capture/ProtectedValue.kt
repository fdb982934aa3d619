/*
 * Wraps a value in one of two sealed variants, DecodedString for any payload and DecodedChars for
 * a CaptureError, each with a getter, content-based equals and hashCode, and a toString that puts
 * text built at run time before the payload. Each variant's companion keeps static counters, taken
 * modulo 128 and shared by every instance, that each call reads and advances; their parity picks a
 * branch, and some branches throw. Prefix decoding walks a buffer and hands per-character work to
 * reflected methods, each fetched from ReflectionCache.methods by an integer key and stored there
 * after its first lookup.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Sealed root of the two nested wrappers below; both carry the type parameter T, though
 * DecodedChars stores a CaptureError rather than a T.
 */
sealed class ProtectedValue<T> {

    /**
     * Keeps content of type T as given; the getter, equals, hashCode and toString all read and
     * advance the companion counters around their access to it.
     */
    class DecodedString<T> constructor(private val content: T) : ProtectedValue<T>() {
        companion object {
            /**
             * Byte deltas that decodeName adds when it builds names longer than one character;
             * with count 0 its bytes are not read.
             */
            private var nameBytes: ByteArray? = byteArrayOf()
            private var nameSeed: Int = 236

            // rolling counters that pick the branch taken in each call
            private var decodeCounter: Int = 0
            /**
             * Nothing in this class reassigns decodeCounterNext, so decodeString always starts its
             * counter from 1.
             */
            private var decodeCounterNext: Int = 1
            /**
             * callCounter and callCounterNext feed each other: the getter, equals and hashCode
             * store into callCounterNext from callCounter, while equals, hashCode and toString
             * store into callCounter from callCounterNext.
             */
            private var callCounter: Int = 0
            private var callCounterNext: Int = 1

            /**
             * Combined by xor with a fixed constant before unpacking, and also passed unchanged as
             * the third argument of the per-character reflected call.
             */
            private var decodeKey: Long = 5314001336342178157L

            /**
             * Puts the decoded text into out[0] rather than returning it. It unpacks encoded with
             * the key and seed into a char buffer whose first four entries act as a repeating
             * mask, rewrites each later entry in place, and keeps only what follows those four.
             */
            private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
                var counter = decodeCounterNext
                decodeCounter = (counter + 45) % 128
                val chars: CharArray?
                if (encoded != null) {
                    // With counter at 1 this gives 62, which is even, so the second branch below
                    // converts the string.
                    counter += 61
                    decodeCounter = counter % 128
                    if (counter % 2 != 0) {
                        chars = encoded.toCharArray()
                        // an odd counter throws ArithmeticException
                        val trap = 1 / 0
                    } else {
                        chars = encoded.toCharArray()
                    }
                } else {
                    chars = null
                }
                // state carries position and offset between this loop and the second reflected
                // call, which receives it as both arguments.
                val state = KeyedDecodeState()
                val buffer = KeyedDecodeState.unpack(decodeKey xor 0xc6df1a4dd63d7407uL.toLong(), chars, seed)
                // Decoding starts at index 4 because indices 0 to 3 hold the mask read through
                // position % 4; for example, position 9 is mixed with buffer[1].
                state.position = 4
                // The loop body never increments state.position itself, so the loop ends only if
                // the second reflected call advances it.
                while (state.position < buffer.size) {
                    // offset counts from zero at the first decoded character, so position 4 passes
                    // offset 0.
                    state.offset = state.position - 4
                    val position = state.position
                    val mixed = (buffer[state.position].code xor buffer[state.position % 4].code).toLong()
                    val offset = state.offset.toLong()
                    val key = decodeKey
                    val decoded: Char
                    try {
                        // The Method is cached under this key, so the class loading and name
                        // building below run only when the cache has no entry.
                        var method: Any? = ReflectionCache.methods.get(-1754741379)
                        if (method == null) {
                            // These values become the loadClass arguments; the third is the sign
                            // of the degree value, turned into a char with code 1, 0 or 0xFFFF.
                            val first = Drawable.resolveOpacity(0, 0) + 44
                            val second = TextUtils.indexOf("", "", 0) + 720
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(
                                first, second,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // decodeName with count 0 yields a one-character method name, and the
                            // lookup asks for three primitive long parameters that match mixed,
                            // offset and key.
                            decodeName(0, 0, 0, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(-1754741379, method)
                        }
                        // Invoked statically with a null receiver; the result is cast to Char and
                        // written back into the same buffer slot.
                        decoded = (method as Method).invoke(null, mixed, offset, key) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception, so its cause is rethrown when
                        // present to surface the original failure, while an error with no cause,
                        // such as a failed lookup, is rethrown as it is.
                        throw e.cause ?: e
                    }
                    // Only positions from 4 upward are overwritten, so every later step still sees
                    // the original mask at indices 0 to 3.
                    buffer[position] = decoded
                    try {
                        var method: Any? = ReflectionCache.methods.get(1104599672)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                29 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                2277 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // A shift of 1 starts the single name byte 4 higher than the earlier
                            // call, so this method gets a different one-character name and takes
                            // two Object parameters.
                            decodeName(0, 1, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(1104599672, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Leaves out the four mask characters; a buffer of exactly four gives an empty
                // string.
                out[0] = String(buffer, 4, buffer.size - 4)
            }

            /**
             * Builds a name into out[0] byte by byte. The first byte is shift * 4 + 102, and each
             * further byte adds the next nameBytes entry, starting at index 4 - start * 4, until
             * count * 3 + 1 bytes exist.
             */
            private fun decodeName(start: Int, shift: Int, count: Int, out: Array<Any?>) {
                var value = shift * 4 + 102
                var index = 3 - start * 4
                val last = count * 3
                val source = nameBytes
                val bytes = ByteArray(last + 1)
                var position = 0
                // A null nameBytes only shifts the first value by last; with count 0 that shift is
                // zero and the array is never read.
                if (source == null) {
                    value = last + value
                }
                while (true) {
                    index++
                    bytes[position] = value.toByte()
                    // position is checked before nameBytes is read, so the final byte never uses a
                    // delta.
                    if (position == last) {
                        // each byte becomes one Latin-1 character
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    position++
                    value += source!![index]
                }
            }
        }

        /**
         * Reading value advances callCounterNext from callCounter. callCounter starts at 0, so a
         * first read computes step 19, which is odd, and returns content. The getter never writes
         * callCounter, so repeated reads with no equals, hashCode or toString in between repeat
         * the same step.
         */
        val value: T
            get() {
                val step = callCounter + 19
                callCounterNext = step % 128
                val result = content
                if (step % 2 == 0) {
                    // an even step throws ArithmeticException
                    val trap = 44 / 0
                }
                return result
            }

        /**
         * Compares only content, using its own equals, after an identity check. Before returning
         * true it checks the parity of callCounterNext + 73: from callCounter 0, step is 65,
         * callCounterNext becomes 65 and next is 138, which is even, so callCounter becomes 10 and
         * true is returned. An odd sum throws NullPointerException instead.
         */
        override fun equals(other: Any?): Boolean {
            val step = callCounter + 65
            callCounterNext = step % 128
            if (step % 2 == 0) {
                val trap = 23 / 0
                if (this === other) return true
            } else if (this === other) {
                return true
            }
            // Any DecodedString passes this check whatever its type argument, because of the star
            // projection.
            if (other !is DecodedString<*>) return false
            if (content != other.content) return false
            val next = callCounterNext + 73
            callCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return true
        }

        /**
         * Hashes content alone, giving 0 for null, which matches equals. From callCounter 0, step
         * is 25, which is odd, so hashing proceeds; callCounterNext becomes 25 and, for non-null
         * content, callCounter becomes 38. An even step throws before content is read.
         */
        override fun hashCode(): Int {
            val step = callCounter + 25
            callCounterNext = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val current = content
            val hash: Int
            // Null content leaves callCounter untouched, so the next call starts from the same
            // value.
            if (current == null) {
                hash = 0
            } else {
                hash = current.hashCode()
                val next = callCounterNext + 13
                callCounter = next % 128
            }
            return hash
        }

        /**
         * Returns the decoded prefix followed by content's string form, with null content appended
         * as the text null. The parity of callCounterNext + 95 decides the outcome: an odd sum
         * throws NullPointerException after callCounter has already been stored.
         */
        override fun toString(): String {
            val seed = -1 - TextUtils.indexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decodeString("", seed, out)
            // intern() returns the pooled instance of the decoded prefix, and appending the empty
            // string at the end leaves the text unchanged.
            val text = (out[0] as String).intern() + content + ""
            val next = callCounterNext + 95
            callCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return text
        }
    }

    /**
     * Holds a CaptureError rather than a T, so the type parameter only marks which ProtectedValue
     * it is. Its companion counters are separate from those of DecodedString.
     */
    class DecodedChars<T> constructor(
        private val content: CaptureError
    ) : ProtectedValue<T>() {

        companion object {
            /**
             * Byte deltas for decodeName; every call here uses shift 0, and with shift 0 no entry
             * is read.
             */
            private var nameBytes: ByteArray? = byteArrayOf()
            private var nameSeed: Int = 140

            // rolling counters that pick the branch taken in each call
            private var decodeCounter: Int = 0
            /**
             * decodeCounterNext starts at 1 and changes only inside the char and byte loops, which
             * store step % 128 into it.
             */
            private var decodeCounterNext: Int = 1
            private var callCounter: Int = 0
            private var callCounterNext: Int = 1

            /**
             * Both flags start true and nothing in this class reassigns them, so decodeString
             * skips the char and code-array paths and decodes from bytes.
             */
            private var decodeFromChars = true
            private var decodeFromBytes = true
            private var alphabet: CharArray? = charArrayOf()
            /**
             * Passed to a reflected method whose Int result becomes offset, which is subtracted
             * from or shifted out of every table character that is looked up.
             */
            private var alphabetKey: Int = 224901072

            /**
             * Puts its result into out[0]. It converts the optional byte and char inputs, remaps
             * the alphabet, gets offset, and then, depending on the two flags, decodes bytes,
             * chars or the codes array. In the subtraction-based branches the input is read from
             * last to first, so output position 0 comes from the final input element.
             */
            private fun decodeString(codes: IntArray?, seed: Int, chars: String?, raw: String?, out: Array<Any?>) {
                val bytes: ByteArray?
                if (raw != null) {
                    decodeCounter = (decodeCounterNext + 89) % 128
                    bytes = (raw as java.lang.String).getBytes("")
                } else {
                    bytes = null
                }
                val text: CharArray?
                if (chars != null) {
                    decodeCounter = (decodeCounterNext + 35) % 128
                    text = chars.toCharArray()
                } else {
                    text = null
                }
                val progress = DecodeProgress()
                // A null alphabet leaves table null, and every decoding path dereferences table
                // with !!, so alphabet has to be set before decoding.
                var table = alphabet
                if (table != null) {
                    val length = table.size
                    val mapped = CharArray(length)
                    var index = 0
                    // Each character is replaced by the reflected method's Char for its code. The
                    // mapped copy, not alphabet itself, is used for the rest of the call, so the
                    // alphabet is remapped on every call.
                    while (index < length) {
                        val step = decodeCounterNext + 75
                        decodeCounter = step % 128
                        if (step % 2 != 0) {
                            val c = table[index]
                            val decoded: Char
                            try {
                                var method: Any? = ReflectionCache.methods.get(1989253885)
                                if (method == null) {
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val cls = ReflectionCache.loadClass(
                                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 27,
                                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 2440,
                                        ExpandableListView.getPackedPositionType(0L).toChar()
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 2, name)
                                    // Both branches share cache key 1989253885 and decodeName(0,
                                    // 0, 2), so whichever branch finds the cache empty first fills
                                    // the entry for the other.
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(1989253885, method)
                                }
                                decoded = (method as Method).invoke(null, c.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[index] = decoded
                            index = index shr 1
                            continue
                        }
                        val c = table[index]
                        val decoded: Char
                        try {
                            var method: Any? = ReflectionCache.methods.get(1989253885)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    26 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    2440 - View.getDefaultSize(0, 0),
                                    KeyEvent.keyCodeFromString("").toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 2, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1989253885, method)
                            }
                            decoded = (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = decoded
                        index++
                    }
                    table = mapped
                }
                val offset: Int
                // offset is computed once per call from alphabetKey and reused for every
                // character.
                try {
                    var method: Any? = ReflectionCache.methods.get(2121126195)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            59 - (android.os.Process.myPid() shr 22),
                            TextUtils.indexOf("", '0', 0, 0) + 1723,
                            View.getDefaultSize(0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // base 1 here, 2 for the alphabet mapper and 0 for the progress advancer
                        // give three different one-character method names, because base lowers the
                        // single byte by one per step.
                        decodeName(0, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(2121126195, method)
                    }
                    offset = (method as Method).invoke(null, alphabetKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Reached only if decodeFromBytes is false; decodeFromChars then chooses the chars
                // path over the codes array.
                if (!decodeFromBytes) {
                    if (decodeFromChars) {
                        val step = decodeCounter + 81
                        decodeCounterNext = step % 128
                        val result: CharArray
                        val first: Int
                        if (step % 2 == 0) {
                            progress.length = text!!.size
                            result = CharArray(progress.length)
                            first = 1
                        } else {
                            progress.length = text!!.size
                            result = CharArray(progress.length)
                            first = 0
                        }
                        progress.position = first
                        while (progress.position < progress.length) {
                            val inner = decodeCounterNext + 33
                            decodeCounter = inner % 128
                            if (inner % 2 != 0) {
                                result[progress.position] =
                                    (table!![text[progress.length shl progress.position].code shl seed].code
                                            shr offset).toChar()
                                try {
                                    var method: Any? = ReflectionCache.methods.get(-511316555)
                                    if (method == null) {
                                        val first2 = 34 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                        val second = 2817 - MotionEvent.axisFromString("")
                                        val threadTime = SystemClock.currentThreadTimeMillis()
                                        val cls = ReflectionCache.loadClass(
                                            first2, second,
                                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                                        ) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(0, 0, 0, name)
                                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        ReflectionCache.methods.put(-511316555, method)
                                    }
                                    (method as Method).invoke(null, progress, progress)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            } else {
                                // Reverse walk: with three chars, position 0 reads text[2]. seed
                                // is subtracted from the code to index table, and offset is
                                // subtracted from the table character.
                                result[progress.position] =
                                    (table!![text[progress.length - 1 - progress.position].code - seed].code
                                            - offset).toChar()
                                try {
                                    var method: Any? = ReflectionCache.methods.get(-511316555)
                                    if (method == null) {
                                        val cls = ReflectionCache.loadClass(
                                            ExpandableListView.getPackedPositionGroup(0L) + 34,
                                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2818,
                                            (ViewConfiguration.getTouchSlop() shr 8).toChar()
                                        ) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(0, 0, 0, name)
                                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        ReflectionCache.methods.put(-511316555, method)
                                    }
                                    (method as Method).invoke(null, progress, progress)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                        out[0] = String(result)
                        return
                    }
                    // The codes path advances progress.position directly and needs no reflected
                    // call; for codes of length 3 and seed 127, position 0 looks up table[codes[2]
                    // - 127].
                    progress.length = codes!!.size
                    val result = CharArray(progress.length)
                    progress.position = 0
                    while (progress.position < progress.length) {
                        result[progress.position] =
                            (table!![codes[progress.length - 1 - progress.position] - seed].code - offset).toChar()
                        progress.position++
                        decodeCounter = (decodeCounterNext + 9) % 128
                    }
                    out[0] = String(result)
                    return
                }
                // progress holds length and position so the reflected method can advance them.
                // This path needs raw to be non-null, because bytes is null otherwise.
                progress.length = bytes!!.size
                val result = CharArray(progress.length)
                progress.position = 0
                // The loop exits only through the length check at its top; the position is
                // advanced by the reflected call in each branch.
                while (true) {
                    if (progress.position >= progress.length) {
                        out[0] = String(result)
                        return
                    }
                    // step is based on decodeCounter, which this loop body never assigns, so every
                    // byte of one call takes the same branch. For example, decodeCounter 90 gives
                    // 181, which is odd, and selects the else branch.
                    val step = decodeCounter + 91
                    decodeCounterNext = step % 128
                    if (step % 2 == 0) {
                        result[progress.position] =
                            (table!![bytes[progress.length ushr 1 ushr progress.position] / seed].code
                                    ushr offset).toChar()
                        try {
                            var method: Any? = ReflectionCache.methods.get(-511316555)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 34,
                                    2818 - TextUtils.indexOf("", "", 0),
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(-511316555, method)
                            }
                            (method as Method).invoke(null, progress, progress)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Bytes are signed, so a byte plus seed 127 ranges from -1 to 254 before
                        // it indexes table.
                        result[progress.position] =
                            (table!![bytes[progress.length - 1 - progress.position] + seed].code - offset).toChar()
                        try {
                            var method: Any? = ReflectionCache.methods.get(-511316555)
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val cls = ReflectionCache.loadClass(
                                    35 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2818,
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(-511316555, method)
                            }
                            (method as Method).invoke(null, progress, progress)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            /**
             * With shift 0 the array holds one byte and last is 0, so the loop returns after
             * storing 111 - base and nameBytes is not read. No call here uses another shift.
             */
            private fun decodeName(start: Int, shift: Int, base: Int, out: Array<Any?>) {
                val doubled = shift * 2
                val source = nameBytes
                var index = start * 4 + 4
                var value = 111 - base
                val bytes = ByteArray(1 - doubled)
                val last = 0 - doubled
                var position = -1
                // A null nameBytes replaces the start value with last plus the first index, and
                // uses up one index.
                if (source == null) {
                    val previous = index
                    index++
                    value = last + previous
                }
                while (true) {
                    position++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        // each byte becomes one Latin-1 character
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    val next = source!![index]
                    index++
                    value += next
                }
            }
        }

        /**
         * Returns content with no parity check. It advances callCounter twice from the same
         * callCounterNext, so only the second value, (callCounterNext + 103) % 128, remains.
         */
        val error: CaptureError
            get() {
                val current = callCounterNext
                callCounter = (current + 69) % 128
                val result = content
                callCounter = (current + 103) % 128
                return result
            }

        /**
         * The identity check and the type check each advance callCounterNext before returning,
         * while a result decided by comparing content leaves the counters as they were.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                callCounterNext = (callCounter + 105) % 128
                return true
            }
            if (other !is DecodedChars<*>) {
                callCounterNext = (callCounter + 9) % 128
                return false
            }
            if (content != other.content) return false
            return true
        }

        /**
         * Hashes content alone, consistent with equals, and never throws on parity; callCounter
         * and then callCounterNext are rewritten, the second derived from the first.
         */
        override fun hashCode(): Int {
            callCounter = (callCounterNext + 85) % 128
            val hash = content.hashCode()
            callCounterNext = (callCounter + 105) % 128
            return hash
        }

        /**
         * Decodes the prefix through the byte path by passing only raw, then appends content. A
         * positive uptime gives seed 127, and an uptime of exactly 0 gives 128.
         */
        override fun toString(): String {
            val uptime = SystemClock.uptimeMillis()
            val seed = 128 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodeString(null, seed, null, "", out)
            val text = (out[0] as String).intern() + content + ""
            // An odd sum throws NullPointerException after callCounter is stored; callCounterNext
            // 1, for instance, gives 66, which is even, so the text is returned.
            val next = callCounterNext + 65
            callCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return text
        }
    }
}
