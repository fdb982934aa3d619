package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * SecureHolder is a sealed type with two cases: StateHolder wraps a value of T, and TokenHolder
 * wraps a Token and uses T only as a type parameter. In both cases equality and hashing go by the
 * wrapped item, and toString puts a prefix built by the companion's decodeString in front of it.
 * Each case's companion keeps its own counters, flowState and flowSeed, which every method moves
 * on modulo 128 before returning.
 */
sealed class SecureHolder<T> {

    /**
     * Holds one value of T, which may be null; all StateHolder instances share the counters in the
     * companion below, whatever their T.
     */
    class StateHolder<T>(private val holder: T) : SecureHolder<T>() {

        /**
         * Reads flowSeed but writes only flowState, so calling this repeatedly leaves step
         * unchanged. From the starting flowSeed of 1, step is 60, which is even, so the holder is
         * returned and flowState becomes 60; an odd step ends in NullPointerException instead of a
         * result.
         */
        fun value(): T {
            val step = flowSeed + 59
            flowState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return holder
        }

        /**
         * wrapped is computed from flowSeed and stored in flowState; each branch below then moves
         * flowSeed on from it.
         */
        override fun equals(other: Any?): Boolean {
            var wrapped = (flowSeed + 109) % 128
            flowState = wrapped
            return when {
                // For the same instance the result is the parity of wrapped + 93. From flowSeed 1:
                // wrapped is 110, 110 + 93 = 203 is odd, so true, and flowSeed becomes 75.
                this === other -> {
                    wrapped += 93
                    flowSeed = wrapped % 128
                    wrapped % 2 != 0
                }

                // A TokenHolder, any other type, or null all fail this check, so they are never
                // equal to a StateHolder.
                other !is SecureHolder.StateHolder<*> -> {
                    wrapped += 9
                    flowSeed = wrapped % 128
                    false
                }

                (holder != other.holder) -> {
                    // The != test calls the holder's own equals and handles null on either side.
                    val check = flowSeed + 23
                    flowState = check % 128
                    if (check % 2 != 0) {
                        throw NullPointerException()
                    }
                    false
                }

                else -> {
                    // Reached when both holders are equal, including when both are null.
                    true
                }
            }
        }

        /**
         * Unlike value(), this checks step for evenness. From the starting flowState of 0, step is
         * 19, which is odd, so hashing goes on and flowSeed becomes 19.
         */
        override fun hashCode(): Int {
            val step = flowState + 19
            var wrapped = step % 128
            flowSeed = wrapped
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val value = holder
            val hash: Int
            // A null holder hashes to 0, which matches equals treating two null holders as equal.
            if (value == null) {
                wrapped += 67
                flowState = wrapped % 128
                flowSeed = (flowState + 77) % 128
                hash = 0
            } else {
                hash = value.hashCode()
            }
            // This check reads flowState, which the null branch above may have just changed, so
            // the outcome differs between null and non-null holders.
            val check = flowState + 75
            flowSeed = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            return hash
        }

        override fun toString(): String {
            val key = (TextUtils.lastIndexOf("", '0', 0) + 48275).toChar()
            val offset = KeyEvent.getMaxKeyCode() shr 16
            val length = (ViewConfiguration.getPressedStateDuration() shr 16) + 14
            // decodeString returns its text through this one-element array instead of a return
            // value.
            val decoded = arrayOfNulls<Any>(1)
            decodeString(key, offset, length, decoded)
            // Kotlin's String plus Any? renders a null holder as the text "null", so toString
            // still works for null values.
            val text = (decoded[0] as String).intern() + holder + ""
            val check = flowSeed + 87
            flowState = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
            return text
        }

        /**
         * Everything here is static to StateHolder, so a call on any holder changes the counters
         * seen by every other holder.
         */
        companion object {
            private var decodeTable: ByteArray? = null
            private var decodeSeed: Int = 0

            /**
             * Initializers run in the order they are written: this block runs after decodeTable
             * and decodeSeed get their defaults, and before the counters below are set. Moving it
             * above those two declarations would let their defaults overwrite what initDecodeTable
             * writes.
             */
            init {
                initDecodeTable()
            }

            // Rolling counters for the decoding loop and the flow checks.
            private var decodeParity = 0
            private var decodeTurn = 1
            private var flowState = 0
            private var flowSeed = 1
            private val charTable = charArrayOf()
            private val myKey = 4990355655870114833L

            private fun initDecodeTable() {
                decodeTable = byteArrayOf()
                decodeSeed = 93
            }

            // Decodes a string from the character table; the helper methods are resolved reflectively and cached by id.
            private fun decodeString(key: Char, offset: Int, length: Int, output: Array<Any?>) {
                // The loop body never increments counter.index itself. The same LoopCounter is
                // passed to the third reflected call in each pass, so that call must move index
                // forward or the loop does not end.
                val counter = LoopCounter()
                val mixed = LongArray(length)
                counter.index = 0
                while (counter.index < length) {
                    val position = counter.index
                    val source = charTable[offset + counter.index]
                    val expanded = try {
                        val args = arrayOf<Any?>(source.code)
                        // Each reflected method is looked up in ReflectionCache.methods by a fixed
                        // integer id. Only the first use loads the class and looks up the name;
                        // later calls reuse the cached Method.
                        var method = ReflectionCache.methods[1526814333]
                        if (method == null) {
                            val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                classId,
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 866,
                                (View.resolveSizeAndState(0, 0, 0) + 30725).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 1, methodName)
                            // The method is looked up with a primitive int parameter and called
                            // with a null receiver, so it has to be static.
                            method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[1526814333] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, and errors with no cause are rethrown as they are.
                        throw e.cause ?: e
                    }

                    val index = counter.index.toLong()
                    val charKey = myKey
                    val value = try {
                        // The second call mixes the expanded table char with its position, myKey
                        // and the caller's key code, and returns a Long.
                        val args = arrayOf<Any?>(expanded, index, charKey, key.code)
                        var method = ReflectionCache.methods[790308448]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                47 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                645 - TextUtils.indexOf("", "", 0, 0),
                                Color.argb(0, 0, 0, 0).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, methodName)
                            method = type.getMethod(
                                methodName[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods[790308448] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    // position was captured before the reflected calls, so the value is stored at
                    // the index being processed even though the next call moves counter.index on.
                    mixed[position] = value
                    try {
                        val args = arrayOf<Any?>(counter, counter)
                        var method = ReflectionCache.methods[-1779552714]
                        if (method == null) {
                            val classId = TextUtils.indexOf("", "", 0) + 55
                            val classPart = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 52
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            method = (ReflectionCache.loadClass(
                                classId,
                                classPart,
                                (16898 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[-1779552714] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // The second pass turns each mixed Long into a char through toInt().toChar(),
                // which keeps the low 16 bits. For example, 0x10041L becomes 'A' (0x41).
                val cs = CharArray(length)
                counter.index = 0
                val turn = decodeParity + 105
                decodeTurn = turn % 128
                while (counter.index < length) {
                    // decodeTurn is not changed inside this loop, so step, and with it the branch
                    // taken, is the same for every char in one call. From the starting values,
                    // decodeParity 0 gives decodeTurn 105, and step is 192, which is even, so the
                    // plain branch is used.
                    val step = decodeTurn + 87
                    decodeParity = step % 128
                    if (step % 2 != 0) {
                        cs[counter.index] = mixed[counter.index].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(counter, counter)
                            var method = ReflectionCache.methods[-1779552714]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    55 - View.resolveSize(0, 0),
                                    android.os.Process.getGidForName("") + 53,
                                    ((android.os.Process.myTid() shr 22) + 16897).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                ReflectionCache.methods[-1779552714] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val divisionTrap = 20 / 0
                        continue
                    }
                    // Converts the char, then hands the counter to the cached method under the
                    // same id as the first loop, which moves the loop forward.
                    cs[counter.index] = mixed[counter.index].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(counter, counter)
                        var method = ReflectionCache.methods[-1779552714]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 55,
                                Color.alpha(0) + 52,
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[-1779552714] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The result is exactly length chars long, one per entry of mixed.
                output[0] = String(cs)
            }

            /**
             * Builds a short ISO-8859-1 string, one char per byte. The array has 1 - 2 *
             * seedOffset bytes, so seedOffset 0 gives one byte, and the loop returns after writing
             * it, before anything is read from bytes. When bytes is null, the start value is
             * replaced by index minus value.
             */
            private fun decodeBytes(seedOffset: Int, seedShift: Byte, n: Short, output: Array<Any?>) {
                val bytes = decodeTable
                val doubled = seedOffset * 2
                var index = 3 - seedShift * 4
                var value = n * 4 + 97
                val string = ByteArray(1 - doubled)
                val last = 0 - doubled
                var k = 0
                if (bytes == null) {
                    value = index + -value
                }
                while (true) {
                    string[k] = value.toByte()
                    // index is moved forward before the read that follows, so the first read is at
                    // 4 - 4 * seedShift; each later byte subtracts the next table entry from the
                    // running value.
                    index++
                    if (k == last) {
                        output[0] = String(string, Charsets.ISO_8859_1)
                        return
                    }
                    k++
                    value += -bytes!![index]
                }
            }
        }
    }

    /**
     * Wraps a Token; T appears only in the type, so TokenHolders with different T but equal tokens
     * compare equal.
     */
    class TokenHolder<T>(private val token: Token) : SecureHolder<T>() {

        /**
         * Always returns the token; flowState is written twice from the same seed, so only the
         * second value, (seed + 75) % 128, remains.
         */
        fun token(): Token {
            val seed = flowSeed
            flowState = (seed + 121) % 128
            val current = this.token
            flowState = (seed + 75) % 128
            return current
        }

        /**
         * Unlike StateHolder.equals, the same instance always gives true here, and flowSeed is
         * never written.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> {
                    true
                }

                other !is SecureHolder.TokenHolder<*> -> {
                    // From flowSeed 1, check is 30, which is even, so false is returned and
                    // flowState ends at 30; an odd check ends in NullPointerException.
                    val seed = flowSeed
                    flowState = (seed + 115) % 128
                    val check = seed + 29
                    flowState = check % 128
                    if (check % 2 != 0) {
                        throw NullPointerException()
                    }
                    false
                }

                (token != other.token) -> {
                    false
                }

                else -> {
                    true
                }
            }
        }

        /**
         * The result is just the token's hashCode; the counter updates around it do not change it.
         */
        override fun hashCode(): Int {
            flowSeed = (flowState + 61) % 128
            val hash = token.hashCode()
            flowState = (flowSeed + 27) % 128
            return hash
        }

        override fun toString(): String {
            val length = AndroidCharacter.getMirror('0').code - 48
            val decoded = arrayOfNulls<Any>(1)
            // This decodeString takes a source string and a length instead of a key and an offset,
            // and writes its text into decoded[0].
            decodeString("", length, decoded)
            val text = (decoded[0] as String).intern() + token + ""
            flowState = (flowSeed + 87) % 128
            return text
        }

        /**
         * These are static to TokenHolder and separate from StateHolder's counters. The same rule
         * about the order of initializers applies to the init block below.
         */
        companion object {
            private var decodeTable: ByteArray? = null
            private var decodeSeed: Int = 0

            init {
                initDecodeTable()
            }

            // Rolling counters for the decoding loop and the flow checks.
            private var decodeParity = 0
            private var decodeTurn = 1
            private var flowState = 0
            private var flowSeed = 1
            private val myKey = -6130649346795475127L

            private fun initDecodeTable() {
                decodeTable = byteArrayOf()
                decodeSeed = 58
            }

            // Decodes a string whose first four characters seed the rest; helper methods are resolved reflectively and cached by id.
            private fun decodeString(source: String?, length: Int, output: Array<Any?>) {
                var turn = decodeTurn
                val step = turn + 41
                decodeParity = step % 128
                if (step % 2 != 0) {
                    val divisionTrap = 10 / 0
                }
                // A null source is passed on to CharCursor.expand as a null array instead of
                // failing here.
                val chars: CharArray? = if (source == null) {
                    null
                } else {
                    turn += 103
                    decodeParity = turn % 128
                    source.toCharArray()
                }
                val cursor = CharCursor()
                val decoded = CharCursor.expand(myKey xor 0xc6df1a4dd63d7407UL.toLong(), chars, length)
                // The first four chars act as a repeating mask: a char at position p is XORed with
                // decoded[p % 4]. For example, position 6 uses decoded[2], and its offset is 2.
                cursor.position = 4
                while (cursor.position < decoded.size) {
                    val loopStep = decodeParity + 39
                    decodeTurn = loopStep % 128
                    // offset counts positions after the four mask chars and is sent to the
                    // reflected call as the second argument.
                    cursor.offset = cursor.position - 4
                    val position = cursor.position
                    val mixed = (decoded[cursor.position].code xor decoded[cursor.position % 4].code).toLong()
                    val offset = cursor.offset.toLong()
                    val charKey = myKey
                    val value = try {
                        val args = arrayOf<Any?>(mixed, offset, charKey)
                        var method = ReflectionCache.methods[-1754741379]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 45,
                                720 - (android.os.Process.myPid() shr 22),
                                (TextUtils.lastIndexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(1, 0, 0, methodName)
                            method = type.getMethod(
                                methodName[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType
                            )
                            // The decoded method name and its class are looked up only once and
                            // then cached under the fixed id, like the StateHolder lookups.
                            ReflectionCache.methods[-1754741379] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    // Positions 0 to 3 are never overwritten because the loop starts at 4, so
                    // every char is XORed with the original mask.
                    decoded[position] = value
                    try {
                        // The cursor itself is handed to this method; it must move cursor.position
                        // forward, since the loop body does not.
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.methods[1104599672]
                        if (method == null) {
                            val classId = (android.os.Process.myTid() shr 22) + 28
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                classId,
                                2277 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, methodName)
                            method = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[1104599672] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The four mask chars are dropped, so decoded must hold at least four chars, or
                // the String constructor throws on a negative count.
                output[0] = String(decoded, 4, decoded.size - 4)
            }

            /**
             * Makes n * 4 + 1 bytes starting from 106 - 4 * seedOffset; with n 0 a single byte is
             * written and returned without reading bytes. When bytes is null, index is added to
             * the start value.
             */
            private fun decodeBytes(seedOffset: Int, seedShift: Int, n: Short, output: Array<Any?>) {
                var index = 3 - seedShift * 2
                val size = n * 4 + 1
                var value = 106 - seedOffset * 4
                val bytes = decodeTable
                val string = ByteArray(size)
                var k = 0
                if (bytes == null) {
                    value += index
                }
                while (true) {
                    val next = k + 1
                    string[k] = value.toByte()
                    // index is moved forward before the read below, so the first read is at 4 - 2
                    // * seedShift; here each table entry is added to the running value, where
                    // StateHolder's version subtracts it.
                    index++
                    if (next == size) {
                        output[0] = String(string, Charsets.ISO_8859_1)
                        return
                    }
                    value += bytes!![index]
                    k = next
                }
            }
        }
    }
}
