/*
 * CaptureOption pairs a boolean flag with a Label, and its equality, hash and text form are all
 * built from those two fields. Its text form takes its fixed pieces from decryptString. That
 * routine maps a key char table, takes a slice of it, and can transform, rotate, reverse and shift
 * each char. Some of those transforms go through static methods that are looked up by reflection
 * and cached in ReflectionCache under integer keys, with each method name built by
 * decryptMethodName from keyBytes. Label follows the same pattern with its own companion state.
 * Both companions keep counters that every accessor updates, and all instances share them without
 * locking.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are read-only, so an instance never changes after construction, and equals and
 * hashCode depend on flag and selfie alone.
 */
class CaptureOption(private val flag: Boolean, private val selfie: Label) {
    companion object {
        /**
         * Byte table that decryptMethodName reads when a method name needs more than one byte;
         * initKeys sets it during companion initialization.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * Mixing counters that methods update with a value reduced modulo 128. They start at 0 or
         * 1 and only small positive amounts are added, so they stay within 0..127 after each
         * update.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateX: Int = 0
        private var stateY: Int = 1
        /**
         * Char table that decryptString maps through a reflected method before it takes a slice.
         * The init block sets it.
         */
        private var keyChars: CharArray? = null

        /**
         * Kotlin runs the property initializers above first and then this block, so these
         * assignments are the values in effect. initKeys runs before the counters are reset.
         */
        init {
            initKeys()
            counterA = 0
            counterB = 1
            stateX = 0
            stateY = 1
            keyChars = charArrayOf()
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 198
        }

        /**
         * params holds [start, length, shift, rotation], so at least four entries are read. The
         * result string is stored in out[0]. The steps run in a fixed order: map the table, copy
         * length chars from start, then, if source is non-null, transform each char with the help
         * of source's bytes, then rotate, then reverse if requested, then subtract shift.
         */
        private fun decryptString(source: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            val remainder = (0 + 2) % 2
            var bytes: ByteArray? = null
            if (source != null) {
                val next = counterA + 95
                counterB = next % 128
                val parity = next % 2
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the byte count
                // equals the char count.
                bytes = source.toByteArray(Charsets.ISO_8859_1)
            }
            // The cursor is a shared position holder. The reflected advance method below receives
            // it and is the only thing that moves it forward in the byte loop.
            val cursor = DecodeCursor()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // If keyChars is null, table stays null and the System.arraycopy call below throws a
            // NullPointerException.
            var table = keyChars
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val next = counterB + 17
                    counterA = next % 128
                    val parity = next % 2
                    val c = table[i]
                    // Each table char is transformed through a reflectively resolved, cached method.
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        // The first use resolves the class through ReflectionCache.loadClass and
                        // the method name through decryptMethodName, then caches the Method. Later
                        // chars and later calls skip the reflection.
                        var method = ReflectionCache.cache.get(192865687)
                        if (method == null) {
                            val first = 27 - TextUtils.lastIndexOf("", '0')
                            val second = 2761 - ImageFormat.getBitsPerPixel(0)
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionCache.loadClass(
                                first, second,
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptMethodName(55, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.cache.put(192865687, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in an
                        // InvocationTargetException. Rethrowing the cause raises the original
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    mapped[i] = charValue
                }
                table = mapped
            }
            // Copies table[start until start + length]. If that range is outside the table,
            // System.arraycopy throws an IndexOutOfBoundsException.
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val next = counterB + 103
                counterA = next % 128
                val parity = next % 2
                val decoded = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                // A byte equal to 1 selects the method cached under -906496827, and any other byte
                // selects the one under 1875659467. Both methods take the current char and the
                // previously decoded char. Bytes are indexed by the cursor, so source needs at
                // least length bytes.
                while (cursor.position < length) {
                    if (bytes[cursor.position] == 1.toByte()) {
                        val position = cursor.position
                        val current = chars[cursor.position]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ReflectionCache.cache.get(-906496827)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.getOffsetBefore("", 0) + 53,
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 2387,
                                    (38561 - Drawable.resolveOpacity(0, 0)).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptMethodName(56, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.cache.put(-906496827, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = charValue
                    } else {
                        val position = cursor.position
                        val current = chars[cursor.position]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ReflectionCache.cache.get(1875659467)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 29,
                                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 3113,
                                    (KeyEvent.normalizeMetaState(0) + 26766).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptMethodName(54, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.cache.put(1875659467, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = charValue
                    }
                    previous = decoded[cursor.position]
                    // Advances the cursor through a reflectively resolved method.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = ReflectionCache.cache.get(266633811)
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cls = ReflectionCache.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 27,
                                2094 - Process.getGidForName(""),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptMethodName(0, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.cache.put(266633811, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            var index: Int
            // Which rotation branch runs depends on the parity of the updated counter. A rotation
            // of zero or less leaves the chars as they are.
            if (rotation > 0) {
                val next = counterB + 53
                counterA = next % 128
                if (next % 2 != 0) {
                    val copy = CharArray(length)
                    index = 0
                    System.arraycopy(chars, 0, copy, 0, length)
                    System.arraycopy(copy, 0, chars, length % rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 0, length + rotation)
                } else {
                    // Rotates left by rotation. For example, "abcde" with rotation 2 gives split
                    // 3: "ab" goes to positions 3..4 and "cde" to 0..2, giving "cdeab".
                    index = 0
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
            } else {
                index = 0
            }
            // index is 0 on every path that reaches here, so the reversal starts at the first
            // char. For example, "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    cursor.position = index
                    if (cursor.position >= length) {
                        break
                    }
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    index = cursor.position + 1
                }
                chars = reversed
            }
            // Subtracts params[2], which is the same value as shift, from every char code. For
            // example, 'd' with shift 3 becomes 'a'. Char minus Int yields a Char, so codes below
            // zero wrap around within 16 bits.
            if (shift > 0) {
                var position = 0
                while (true) {
                    cursor.position = position
                    if (cursor.position >= length) {
                        break
                    }
                    chars[cursor.position] = chars[cursor.position] - params[2]
                    position = cursor.position + 1
                }
            }
            out[0] = String(chars)
        }

        /**
         * Builds a string of 1 - last * 3 bytes. The first byte is seed + 65, and each later byte
         * subtracts the next keyBytes entry, reading from index 4 - start * 2. Every call in this
         * class passes last 0, so the length is 1, only seed + 65 is written, and keyBytes is
         * never read.
         */
        private fun decryptMethodName(seed: Int, last: Int, start: Byte, out: Array<Any?>) {
            val length = 1 - last * 3
            val key = keyBytes
            var index = 4 - start * 2
            var value = seed + 65
            val bytes = ByteArray(length)
            var position: Int
            // When keyBytes is null, the first byte becomes length - index instead and the read
            // index moves up by one. A name longer than one byte would then fail at key!! with a
            // NullPointerException.
            if (key == null) {
                var nextIndex = index
                nextIndex++
                value = length + -index
                index = nextIndex
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val nextPosition = position + 1
                bytes[position] = value.toByte()
                if (nextPosition == length) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Bytes are signed, so subtracting a key byte above 127 actually adds to the
                // value. toByte keeps only the low 8 bits of the running total.
                val delta = key!![index]
                index++
                value += -delta
                position = nextPosition
            }
        }
    }

    /**
     * Returns the constructor's flag. The counter updates around it do not change the value
     * returned.
     */
    fun getFlag(): Boolean {
        val remainder = (0 + 2) % 2
        val current = stateX
        val next = current + 99
        stateY = next % 128
        val parity = next % 2
        val result = this.flag
        val next2 = current + 31
        stateY = next2 % 128
        val parity2 = next2 % 2
        return result
    }

    /**
     * Returns the Label passed to the constructor and advances stateX and stateY.
     */
    fun getSelfie(): Label {
        val remainder = (0 + 2) % 2
        val next = stateX + 109
        var mixed = next % 128
        stateY = mixed
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        val result = this.selfie
        mixed += 69
        stateX = mixed % 128
        val parity = mixed % 2
        return result
    }

    /**
     * Checks identity first, then the type, then flag, then selfie. Only the path where both
     * fields match ends in a fixed true.
     */
    override fun equals(other: Any?): Boolean {
        val remainder = (0 + 2) % 2
        val next = stateY + 121
        var mixed = next % 128
        stateX = mixed
        if (next % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO")
            val trap = 99 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        // A null argument, or any object that is not a CaptureOption, returns false here.
        if (other !is CaptureOption) {
            return false
        }
        if (flag != other.flag) {
            mixed += 117
            stateY = mixed % 128
            return mixed % 2 == 0
        }
        // Labels are compared with Label.equals, which compares their text.
        if (selfie != other.selfie) {
            val next2 = stateY + 97
            stateX = next2 % 128
            return next2 % 2 != 0
        }
        val next3 = stateX + 15
        stateY = next3 % 128
        val parity = next3 % 2
        return true
    }

    /**
     * Combines the flag as 0 or 1 with the Label's hash. For example, flag false with a Label hash
     * h gives 0 * 31 + h = h.
     */
    override fun hashCode(): Int {
        val remainder = (0 + 2) % 2
        var current = stateY
        val next = current + 61
        stateX = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        // On the path where the flag is true, the 0 or 1 multiplier is recomputed from the parity
        // of the updated counter.
        var flagHash = if (flag) 1 else 0
        if (flagHash != 0) {
            current += 17
            stateX = current % 128
            flagHash = if (current % 2 != 0) 0 else 1
        }
        return flagHash * 31 + selfie.hashCode()
    }

    /**
     * Joins a prefix from decryptString, the flag, a second decryptString piece and the Label's
     * own toString. intern returns the pooled copy of each produced piece.
     */
    override fun toString(): String {
        val remainder = (0 + 2) % 2
        val out = arrayOfNulls<Any>(1)
        decryptString("", intArrayOf(), true, out)
        val prefix = (out[0] as String).intern()
        val flagValue = flag
        val out2 = arrayOfNulls<Any>(1)
        decryptString("", intArrayOf(), true, out2)
        // selfie is turned into text through Label.toString. The trailing "" adds no characters.
        val result = prefix + flagValue + (out2[0] as String).intern() + selfie + ""
        val next = stateX + 49
        stateY = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * A thin wrapper over a string, with equality and hash taken from that text. Its companion
     * keeps its own key tables and counters, separate from those of CaptureOption.
     */
    class Label(private val text: String) {
        companion object {
            private var keyBytes: ByteArray? = null
            private var keySeed: Int = 0
            private var counterA: Int = 0
            private var counterB: Int = 1
            private var stateMax: Int = 0
            private var stateDb: Int = 1
            /**
             * These two flags choose decryptString's input: bytesSource when useExoplayerPlayer is
             * true, otherwise chars when temporaryNavVolume is true, otherwise codes. Both are
             * private and set to true in init, and nothing else assigns them, so the byte path is
             * the one used.
             */
            private var temporaryNavVolume: Boolean = true
            private var useExoplayerPlayer: Boolean = true
            private var keyChars: CharArray? = null
            /**
             * Seed passed to a reflected method whose Int result becomes the amount subtracted
             * from every decoded char.
             */
            private var shiftSeed: Int = 0

            /**
             * keySeed is set to 0 here and then to 99 by initKeys, so 99 is the value the
             * method-name seeds below are derived from.
             */
            init {
                keySeed = 0
                initKeys()
                counterA = 0
                counterB = 1
                stateMax = 0
                stateDb = 1
                temporaryNavVolume = true
                useExoplayerPlayer = true
                keyChars = charArrayOf()
                shiftSeed = 224901096
            }

            private fun initKeys() {
                keyBytes = byteArrayOf()
                keySeed = 99
            }

            /**
             * Each input, whether bytes, chars or codes, is read from last to first. Its value,
             * adjusted by offset, indexes the mapped table, and shift is then subtracted. For
             * example, bytes [3, 5] with offset 1 give decoded[0] = table[6] - shift and
             * decoded[1] = table[4] - shift, so the output order is the reverse of the input
             * order.
             */
            private fun decryptString(
                codes: IntArray?,
                offset: Int,
                chars: String?,
                bytesSource: String?,
                out: Array<Any?>
            ) {
                val remainder = (0 + 2) % 2
                val next = counterA + 85
                counterB = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                // Null sources are allowed here. Only the path chosen below applies !!, so only a
                // null on that path throws a NullPointerException.
                val bytes = bytesSource?.toByteArray(Charsets.ISO_8859_1)
                val sourceChars = chars?.toCharArray()
                val range = DecodeRange()
                // When keyChars is null, the table!! reads below throw a NullPointerException,
                // except on a path with zero input elements, which never indexes the table.
                var table = keyChars
                if (table != null) {
                    val size = table.size
                    val mapped = CharArray(size)
                    for (i in 0 until size) {
                        val c = table[i]
                        val charValue = try {
                            val args = arrayOf<Any?>(c.code)
                            var method = ReflectionCache.cache.get(1989253885)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 27,
                                    TextUtils.indexOf("", "") + 2440,
                                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptMethodName(0, 0, 0, nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.cache.put(1989253885, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[i] = charValue
                    }
                    table = mapped
                }
                val seed = shiftSeed
                // The char shift is derived from the seed through a reflectively resolved method.
                val shift = try {
                    val args = arrayOf<Any?>(seed)
                    var method = ReflectionCache.cache.get(2121126195)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            59 - (Process.myPid() shr 22),
                            TextUtils.indexOf("", '0', 0) + 1723,
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                        ) as Class<*>
                        // keySeed 99 AND 5 is 1, and first - 1 is 0. So decryptMethodName gets
                        // last and start of 0 and builds a one-byte name from seed 1.
                        val first = (keySeed and 5).toByte()
                        val second = (first - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decryptMethodName(first.toInt(), second.toShort(), second.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.cache.put(2121126195, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (useExoplayerPlayer) {
                    val next2 = counterB + 13
                    counterA = next2 % 128
                    val parity = next2 % 2
                    // Each byte keeps its sign before offset is added. With offset 127, as
                    // toString passes, byte -128 indexes 0 and byte 127 indexes 254, so the table
                    // must hold at least 255 chars for full byte coverage.
                    range.length = bytes!!.size
                    val decoded = CharArray(range.length)
                    range.position = 0
                    while (range.position < range.length) {
                        val next3 = counterB + 47
                        counterA = next3 % 128
                        val parity2 = next3 % 2
                        decoded[range.position] =
                            table!![bytes[range.length - 1 - range.position] + offset] - shift
                        // As in the outer class, the loop has no increment, so it relies on this
                        // call to move range.position forward.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = range
                            args[0] = range
                            var method = ReflectionCache.cache.get(-511316555)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    34 - (Process.myPid() shr 22),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2818,
                                    KeyEvent.keyCodeFromString("").toChar()
                                ) as Class<*>
                                // keySeed 99 AND 0xe is 2, and first - 2 is 0, so this name is
                                // also a single byte, built from seed 2.
                                val first = (keySeed and 0xe).toByte()
                                val second = (first - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptMethodName(first.toInt(), second.toShort(), second.toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.cache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    out[0] = String(decoded)
                    return
                }
                // The char path subtracts offset from each char code instead of adding it as the
                // byte path does.
                if (temporaryNavVolume) {
                    range.length = sourceChars!!.size
                    val decoded = CharArray(range.length)
                    range.position = 0
                    while (range.position < range.length) {
                        decoded[range.position] =
                            table!![sourceChars[range.length - 1 - range.position].code - offset] - shift
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = range
                            args[0] = range
                            var method = ReflectionCache.cache.get(-511316555)
                            if (method == null) {
                                val first = 34 - (ViewConfiguration.getScrollBarSize() shr 8)
                                val second = Color.green(0) + 2818
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val cls = ReflectionCache.loadClass(
                                    first, second,
                                    ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                // Builds the same name arguments as the byte path so that both
                                // paths resolve to the one cached entry under -511316555.
                                val nameSeed = (keySeed and 0xe).toByte()
                                val nameStart = (nameSeed - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptMethodName(nameSeed.toInt(), nameStart.toShort(), nameStart.toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.cache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    val result = String(decoded)
                    val next2 = counterB + 81
                    counterA = next2 % 128
                    if (next2 % 2 != 0) {
                        @Suppress("DIVISION_BY_ZERO")
                        val trap = 77 / 0
                        out[0] = result
                        return
                    }
                    out[0] = result
                    return
                }
                // The codes path advances range.position directly, so it needs no reflected call.
                range.length = codes!!.size
                val decoded = CharArray(range.length)
                range.position = 0
                val next2 = counterA + 93
                counterB = next2 % 128
                val parity = next2 % 2
                while (range.position < range.length) {
                    decoded[range.position] = table!![codes[range.length - 1 - range.position] - offset] - shift
                    range.position++
                }
                val result = String(decoded)
                val next3 = counterA + 71
                counterB = next3 % 128
                if (next3 % 2 == 0) {
                    throw NullPointerException()
                }
                out[0] = result
            }

            /**
             * Builds last * 3 + 1 bytes. The first byte is seed + 109, and each later byte
             * subtracts the next keyBytes entry, reading from index 4 - start * 4. The callers
             * pass last 0, giving a one-byte name that never reads keyBytes.
             */
            private fun decryptMethodName(seed: Int, last: Short, start: Short, out: Array<Any?>) {
                val key = keyBytes
                var index = 4 - start * 4
                val end = last * 3
                var value = seed + 109
                val bytes = ByteArray(end + 1)
                var position = -1
                // When keyBytes is null, the first byte becomes index - end and the read index
                // moves up by one. Any later byte would then throw at key!!.
                if (key == null) {
                    value = index + -end
                    index++
                }
                while (true) {
                    position++
                    bytes[position] = value.toByte()
                    if (position == end) {
                        // Each byte becomes one char with a zero high byte.
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    value += -key!![index]
                    index++
                }
            }
        }

        /**
         * Returns the constructor's text and updates stateMax along the way.
         */
        fun getText(): String {
            val remainder = (0 + 2) % 2
            var current = stateDb
            val next = current + 27
            stateMax = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            val result = this.text
            current += 17
            stateMax = current % 128
            if (current % 2 != 0) {
                @Suppress("DIVISION_BY_ZERO")
                val trap = 93 / 0
            }
            return result
        }

        /**
         * Identity returns true at once. Otherwise the result is true only for another Label whose
         * text is equal under String equality.
         */
        override fun equals(other: Any?): Boolean {
            val remainder = (0 + 2) % 2
            var previousStateDb = stateDb
            val next = previousStateDb + 89
            stateMax = next % 128
            val parity = next % 2
            if (this === other) {
                previousStateDb += 59
                stateMax = previousStateDb % 128
                val parity2 = previousStateDb % 2
                return true
            }
            if (other !is Label) {
                return false
            }
            return text == other.text
        }

        /**
         * Returns text.hashCode(), so Labels that are equal under equals also have equal hashes.
         */
        override fun hashCode(): Int {
            val remainder = (0 + 2) % 2
            val next = stateDb + 1
            stateMax = next % 128
            val parity = next % 2
            val hashCode = text.hashCode()
            val next2 = stateDb + 61
            stateMax = next2 % 128
            val parity2 = next2 % 2
            return hashCode
        }

        /**
         * getPackedPositionGroup(0L) is 0, so offset is 127 and decryptString takes its byte path.
         * The resulting prefix is followed by the wrapped text.
         */
        override fun toString(): String {
            val remainder = (0 + 2) % 2
            val offset = ExpandableListView.getPackedPositionGroup(0L) + 127
            val out = arrayOfNulls<Any>(1)
            decryptString(null, offset, null, "", out)
            val result = (out[0] as String).intern() + text + ""
            val next = stateMax + 27
            stateDb = next % 128
            val parity = next % 2
            return result
        }
    }
}
