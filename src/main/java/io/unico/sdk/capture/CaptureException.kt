/*
 * Defines a sealed runtime exception that carries a numeric code, with six singleton subtypes
 * whose message text is computed once, when each object is first accessed. In each subtype the
 * supertype constructor argument calls a private Decoder's message(). That call triggers Decoder's
 * init (initNames, a counter reset, initKeys), derives a few parameters from platform queries and
 * constants, and runs decodeMessage to build a String that is interned and handed up. The
 * decodeMessage routines combine local arithmetic over stored tables and masked keys with static
 * methods found by reflection. A miss in ReflectionCache.methods loads a class through
 * ReflectionCache.loadClass, builds the method name with the Decoder's decodeName, and caches the
 * Method under a fixed integer key for later calls. Each Decoder also keeps branchSeed and
 * branchMix as mutable counters that its methods update in turn, so their values carry over from
 * one call to the next.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Runtime error carrying a numeric code. Each subtype decodes its message text when it is first loaded.
 */
sealed class CaptureException private constructor(val code: Int, open override val message: String) : RuntimeException() {

    /**
     * Kotlin evaluates Decoder.message() as the supertype constructor argument before this
     * object's own fields and init block run, and the first touch of Decoder runs its init block,
     * so the text is ready before the Throwable is built. Because the object is a singleton
     * constructed once, the stack trace that RuntimeException records at construction is the one
     * from first access, and any throw of this object carries that trace.
     */
    object Error73703 : CaptureException(73703, Decoder.message()) {
        private var initSeed = 0
        private var initMix = 1

        init {
            // Property initializers run before the init block, so initMix is still 1 here: next is
            // 10, initSeed becomes 10, and the parity test below sees an even sum.
            val next = initMix + 9
            initSeed = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Holds the decoding state; the method names used for the lookups are decoded as well.
        private object Decoder {
            /**
             * decodeName reads nameBytes as a sequence of steps, so each name byte is a running
             * total of its entries; a null array makes decodeName compute a different starting
             * value.
             */
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * lengthKey and offsetKey are stored masked: every read below xors them with the same
             * 64-bit constant and truncates to Int, so only the low 32 bits of that constant take
             * part.
             */
            private var lengthKey = 0
            private var offsetKey = 0
            /**
             * decodeMessage reads byteTable whenever it is non-null and falls back to shortTable
             * otherwise, so only one of the two needs content for a given decode.
             */
            private var shortTable: ShortArray? = null
            private var byteTable: ByteArray? = null
            private var stepKey = 0
            /**
             * Every update below stores a sum modulo 128, and the sums start from non-negative
             * values, so both counters stay in 0..127; init resets them to 0 and 1 between
             * initNames and initKeys, and decodeMessage keeps changing them.
             */
            private var branchSeed = 0
            private var branchMix = 1

            /**
             * Runs once, when message() first touches Decoder, in the order initNames, counter
             * reset, initKeys; decodeMessage reads fields set by all three, and the name lookups
             * inside it need nameBytes already in place.
             */
            init {
                initNames()
                branchSeed = 0
                branchMix = 1
                initKeys()
            }

            /**
             * Derives the five decoding parameters from platform queries and fixed constants,
             * decodes into a one-slot out array, and interns the result so equal text shares the
             * canonical String instance from the pool.
             */
            fun message(): String {
                val mask = (TextUtils.getCapsMode("", 0, 0) - 60).toByte()
                val seed = -448081338 - TextUtils.getTrimmedLength("")
                val threadTime = SystemClock.currentThreadTimeMillis()
                // The nested ifs give the sign of the thread CPU time as -1, 0 or 1; a positive
                // reading yields 744316200 - 1 = 744316199.
                val offset = 744316200 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                // Same sign pattern on the zoom controls timeout, then minus 76, so a positive
                // timeout gives lengthIndex -75 and a zero one gives -76.
                val lengthIndex = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 76
                // shr 16 keeps only the bits above the low 16, so any fading edge length below
                // 65536 gives a shift of 0.
                val shift = (ViewConfiguration.getFadingEdgeLength() shr 16).toShort()
                // Results come back through a single-element Array<Any?> instead of a return
                // value; on normal completion decodeMessage fills slot 0, and the cast below
                // depends on that.
                val out = arrayOfNulls<Any>(1)
                decodeMessage(mask, seed, offset, lengthIndex, shift, out)
                return (out[0] as String).intern()
            }

            /**
             * Builds the text in a StringBuilder. It first gets a length through a reflected
             * two-int call, replaces it from byteTable or shortTable when that call returned -1,
             * and for a positive length takes the first character from a four-argument reflected
             * call. It then appends length - 1 more characters, each the previous one plus a
             * masked delta read while walking the chosen table backwards from state.index.
             */
            private fun decodeMessage(mask: Byte, seed: Int, offset: Int, lengthIndex: Int, shift: Short, out: Array<Any?>) {
                val parity = 2 % 2
                val state = ByteCipherState()
                val builder = StringBuilder()
                val lengthKeyValue = lengthKey
                // The two-int static method is resolved once and cached under key -788997336. A
                // second site below fills the same key with different loadClass arguments, so both
                // sites must resolve the same method, because whichever misses first fills the
                // shared entry.
                var length: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = lengthKeyValue
                    args[0] = lengthIndex
                    var method = ReflectionCache.methods.get(-788997336)
                    if (method == null) {
                        // The shr 16 terms are 0 for any timeout below 65536, so with such
                        // timeouts loadClass receives 55 and 1037 as its first two arguments.
                        val owner = ReflectionCache.loadClass(55 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                1037 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()) as Class<*>
                        val base: Byte = 0
                        val step: Byte = base
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(base.toShort(), step.toInt(), (step + 2).toByte().toShort(), nameOut)
                        // getMethod with two Int primitive parameter types matches only a public
                        // method declared with two int parameters. invoke with a null receiver
                        // then works only if that method is static.
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-788997336, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException; rethrowing its cause surfaces the target's own
                    // exception, while a lookup failure that has no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                // missing is 1 only when the reflected call returned -1. Then 1 xor 1 = 0, which
                // differs from 1, so the table-based length below runs only in that case, and any
                // other length is used exactly as returned.
                val missing = if (length == -1) 1 else 0
                if ((missing xor 1) != 1) {
                    var table = byteTable
                    if (table != null) {
                        val size = table.size
                        val mapped = ByteArray(size)
                        // Each byte of byteTable passes through the one-int reflected method
                        // cached under 1731179746 into a new array of the same size. This copy
                        // lives only in the local table; byteTable itself is not reassigned, so
                        // later reads still see the stored bytes.
                        for (index in 0 until size) {
                            val value = table[index]
                            val mappedValue: Byte = try {
                                val args = arrayOf<Any?>(value.toInt())
                                var method = ReflectionCache.methods.get(1731179746)
                                if (method == null) {
                                    val green = Color.green(0) + 28
                                    val blue = 2688 - Color.blue(0)
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val owner = ReflectionCache.loadClass(green, blue,
                                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()) as Class<*>
                                    val base: Byte = 0
                                    val step: Byte = base
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(base.toShort(), step.toInt(), (step + 1).toByte().toShort(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(1731179746, method)
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[index] = mappedValue
                        }
                        table = mapped
                    }
                    // With byteTable present, a fresh index comes from the same two-int method
                    // called with offset and offsetKey, and the length is the byte there plus the
                    // unmasked lengthKey. Without it, shortTable is read directly at offset plus
                    // the unmasked offsetKey.
                    if (table != null) {
                        val counter = branchMix + 13
                        branchSeed = counter % 128
                        val parityCheck = counter % 2
                        val rawTable = byteTable
                        val offsetKeyValue = offsetKey
                        val index: Int = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = offsetKeyValue
                            args[0] = offset
                            var method = ReflectionCache.methods.get(-788997336)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(55 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                        (ViewConfiguration.getEdgeSlop() shr 16) + 1037,
                                        (-1 - android.os.Process.getGidForName("")).toChar()) as Class<*>
                                val base: Byte = 0
                                val step: Byte = base
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(base.toShort(), step.toInt(), (step + 2).toByte().toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-788997336, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The sum is wrapped through toByte, so this length falls in -128..127.
                        // For example, a table byte that unmasks to 100 plus an unmasked key of 30
                        // gives 130, which wraps to -126, and any negative length leaves the
                        // output empty.
                        length = ((rawTable!![index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                                + (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toByte().toInt()
                    } else {
                        // This branch wraps through toShort instead, so the length can reach 32767
                        // before it turns negative.
                        length = ((shortTable!![offset + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()].toLong()
                                xor 0x7b7b95aab8e3683dL).toInt().toShort()
                                + (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
                    }
                }
                // A zero or negative length skips the whole decode, and out[0] then receives the
                // empty contents of the builder.
                if (length > 0) {
                    // start is offset + length - 2 plus the unmasked offsetKey, and one more when
                    // the length came from a table (missing is 1). With hypothetical values offset
                    // 10, length 5 and unmasked key 0, start is 13, or 14 for a table length.
                    val start = offset + length - 2 + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()
                    val extra: Int
                    if (missing != 0) {
                        val counter = branchSeed + 65
                        branchMix = counter % 128
                        val parityCheck = counter % 2
                        extra = 1
                    } else {
                        extra = 0
                    }
                    state.index = start + extra
                    val stepKeyValue = stepKey
                    // The call receives the state, seed, stepKey and the builder. Its result is
                    // cast to StringBuilder and state.current is appended to it, so the call must
                    // return a StringBuilder, and whatever character it leaves in state.current
                    // becomes the first output character.
                    val result: Any? = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = builder
                        args[2] = stepKeyValue
                        args[1] = seed
                        args[0] = state
                        var method = ReflectionCache.methods.get(-1387297828)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass((KeyEvent.getMaxKeyCode() shr 16) + 28,
                                    TextUtils.getCapsMode("", 0, 0) + 3029,
                                    (32615 - ImageFormat.getBitsPerPixel(0)).toChar()) as Class<*>
                            val base: Byte = 0
                            val step: Byte = base
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), step.toInt(), step.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java)
                            ReflectionCache.methods.put(-1387297828, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (result as StringBuilder).append(state.current)
                    // previous is the base for each later character, because every character after
                    // the first is stored as a difference from the one before it.
                    state.previous = state.current
                    var table = byteTable
                    if (table != null) {
                        val size = table.size
                        val mapped = ByteArray(size)
                        var index = 0
                        while (index < size) {
                            val loopCounter = branchSeed + 35
                            branchMix = loopCounter % 128
                            if (loopCounter % 2 == 0) {
                                mapped[index] = (table[index].toLong() * 8897870049279436861L).toInt().toByte()
                                index %= 1
                                continue
                            }
                            mapped[index] = (table[index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                            index++
                        }
                        val endCounter = branchMix + 27
                        branchSeed = endCounter % 128
                        if (endCounter % 2 != 0) {
                            val remainder = 3 / 3
                        }
                        table = mapped
                    }
                    // useBytes is 1 exactly when byteTable is non-null and decides whether the
                    // loop reads byteTable or shortTable; both paths unmask entries with the same
                    // 64-bit constant.
                    val useBytes: Int
                    if (table != null) {
                        val counter = branchMix + 89
                        branchSeed = counter % 128
                        val parityCheck = counter % 2
                        useBytes = 1
                    } else {
                        useBytes = 0
                    }
                    // position counts characters already produced. Starting at 1 accounts for the
                    // first one, so the loop adds length - 1 more: for length 3, positions 1 and 2
                    // run and three characters result.
                    state.position = 1
                    while (state.position < length) {
                        if (useBytes != 0) {
                            // state.index-- reads the current slot and then steps down, so the
                            // table is consumed from high to low indices. The delta is value +
                            // shift wrapped to a byte, xored with mask. For example, a previous
                            // code of 65 plus a delta of 2 gives 67, and the sum wraps modulo
                            // 65536 when converted to a char.
                            val value = (byteTable!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                            state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            // The short path differs only in that value + shift wraps to 16 bits
                            // instead of 8 before the mask is applied.
                            val value = (shortTable!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                            state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.position++
                    }
                }
                out[0] = builder.toString()
            }

            /**
             * lengthKey and offsetKey set here are unmasked on every read, while stepKey is passed
             * unchanged to the four-argument reflected call.
             */
            private fun initKeys() {
                stepKey = -1571404238
                lengthKey = -1193056137
                offsetKey = 1799473892
                byteTable = byteArrayOf()
            }

            /**
             * Builds a name of first * 2 + 1 bytes as running sums. The first byte is third + 103,
             * and each following byte adds nameBytes[index], with index starting at 4 - second *
             * 2. ISO-8859-1 maps each byte to one char. With null nameBytes the start becomes
             * index + last and index skips a slot, and the loop can finish only when last is 0,
             * because any later step dereferences the array.
             */
            private fun decodeName(first: Short, second: Int, third: Short, out: Array<Any?>) {
                var index = 4 - second * 2
                val last = first * 2
                val bytes = nameBytes
                var value = third + 103
                val result = ByteArray(last + 1)
                var position: Int
                if (bytes == null) {
                    value = index + last
                    index++
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    result[position] = value.toByte()
                    val nextPosition = position + 1
                    if (position == last) {
                        out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                        return
                    }
                    value += bytes!![index]
                    index++
                    position = nextPosition
                }
            }

            private fun initNames() {
                nameBytes = byteArrayOf()
                nameSeed = 231
            }
        }
    }

    /**
     * Decoder.message() runs, and Decoder's init completes, before this object's init block. That
     * block only updates initSeed from initMix and has no throwing path.
     */
    object Error73903 : CaptureException(73903, Decoder.message()) {
        private var initSeed = 0
        private var initMix = 1

        init {
            // initMix is still 1 here, so next is 44 and initSeed becomes 44.
            val next = initMix + 43
            initSeed = next % 128
            val parityCheck = next % 2
        }

        private object Decoder {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * longKey goes unchanged into the four-argument reflected call, and charTable supplies
             * the encoded characters, read from the start offset onward.
             */
            private var longKey = 0L
            private var charTable: CharArray? = null
            private var branchSeed = 0
            private var branchMix = 1

            init {
                initNames()
                branchSeed = 0
                branchMix = 1
                initKeys()
            }

            /**
             * mask is the sign of TypedValue.complexToFloat(0) as a char, and start is
             * View.MeasureSpec.getSize(0). Color.argb packs four zero components into 0, so length
             * is 79 characters.
             */
            fun message(): String {
                val fraction = TypedValue.complexToFloat(0)
                val mask = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                val start = View.MeasureSpec.getSize(0)
                val length = Color.argb(0, 0, 0, 0) + 79
                val out = arrayOfNulls<Any>(1)
                decodeMessage(mask, start, length, out)
                return (out[0] as String).intern()
            }

            /**
             * Works in two passes over state.index. The first pass fills values[i] for i below
             * length by expanding charTable[start + i] through a one-int reflected call, then
             * combining the result with i, longKey and mask through a four-argument call. The
             * second pass keeps the low 16 bits of each long as a char. Neither loop increments
             * the index itself; each relies on the two-argument call that takes the state.
             */
            private fun decodeMessage(mask: Char, start: Int, length: Int, out: Array<Any?>) {
                val parity = 2 % 2
                val state = LongCipherState()
                // values holds one long per output character, so its size fixes the length of the
                // returned text.
                val values = LongArray(length)
                state.index = 0
                while (true) {
                    // Once the first pass reaches length, the index is reset to 0 and the second
                    // pass runs; the method returns only from inside this branch.
                    if (state.index >= length) {
                        val chars = CharArray(length)
                        state.index = 0
                        while (state.index < length) {
                            val counter = branchMix + 7
                            branchSeed = counter % 128
                            val parityCheck = counter % 2
                            // toInt().toChar() keeps the low 16 bits, so a value of 65601 (65536 +
                            // 65) becomes char code 65.
                            chars[state.index] = values[state.index].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                var method = ReflectionCache.methods.get(-1779552714)
                                if (method == null) {
                                    // Both sites that fill key -1779552714 resolve a method with
                                    // two Object parameters. For a pid below 4194304 and a
                                    // positive CPU time, both sites pass 55 and 52 to loadClass,
                                    // and whichever misses first stores the entry.
                                    method = (ReflectionCache.loadClass((android.os.Process.myPid() shr 22) + 55,
                                            52 - Color.argb(0, 0, 0, 0),
                                            (16897 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()) as Class<*>)
                                            .getMethod("", Any::class.java, Any::class.java)
                                    ReflectionCache.methods.put(-1779552714, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val counterAfter = branchSeed + 83
                            branchMix = counterAfter % 128
                            val parityAfter = counterAfter % 2
                        }
                        out[0] = String(chars)
                        return
                    }
                    val counter = branchSeed + 91
                    branchMix = counter % 128
                    val parityCheck = counter % 2
                    val target = state.index
                    // charTable needs at least start + length entries, because the index runs up
                    // to length - 1.
                    val encoded = charTable!![start + state.index]
                    val expanded: Long = try {
                        val args = arrayOf<Any?>(encoded.code)
                        var method = ReflectionCache.methods.get(1526814333)
                        if (method == null) {
                            val classIndex = 51 - (ViewConfiguration.getTapTimeout() shr 16)
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(classIndex,
                                    868 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                    (30725 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()) as Class<*>
                            // base -1 and step 0 go to decodeName as its three arguments;
                            // decodeName below shows how they set the name's size and starting
                            // byte.
                            val base: Byte = -1
                            val step = (base + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base, step.toShort(), step, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(1526814333, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val longKeyValue = longKey
                    val decoded: Long = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = mask.code
                        args[2] = longKeyValue
                        args[1] = position
                        args[0] = expanded
                        var method = ReflectionCache.methods.get(790308448)
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(48 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                    (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 645,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar()) as Class<*>
                            val base: Byte = -1
                            val step = (-base).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base, step.toShort(), (step - 1).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(790308448, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // target is captured before the reflected calls, so the write goes to the slot
                    // being decoded even if one of those calls changed state.index.
                    values[target] = decoded
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = ReflectionCache.methods.get(-1779552714)
                        if (method == null) {
                            val classIndex = Color.blue(0) + 55
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            method = (ReflectionCache.loadClass(classIndex,
                                    (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 51,
                                    (16897 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            private fun initKeys() {
                charTable = charArrayOf()
                longKey = -2950293973362832225L
            }

            /**
             * Produces 1 - third * 4 bytes, so third must be 0 or negative, starting at 101 -
             * second * 4. Each step subtracts the next nameBytes entry, read from first + 5 onward
             * because index is bumped before each write. Null nameBytes changes the start to last
             * minus value and can complete only when last is 0.
             */
            private fun decodeName(first: Byte, second: Short, third: Byte, out: Array<Any?>) {
                val scaled = third * 4
                val bytes = nameBytes
                var index = first + 4
                var value = 101 - second * 4
                val result = ByteArray(1 - scaled)
                val last = 0 - scaled
                var position = -1
                if (bytes == null) {
                    value = -value + last
                    position = -1
                }
                while (true) {
                    index++
                    position++
                    result[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                        return
                    }
                    value = -bytes!![index] + value
                }
            }

            private fun initNames() {
                nameBytes = byteArrayOf()
                nameSeed = 42
            }
        }
    }

    /**
     * On first access initSeed is 0, so next is 7 and initMix becomes 7; this block has no
     * throwing path.
     */
    object Error73500 : CaptureException(73500, Decoder.message()) {
        private var initSeed = 0
        private var initMix = 1

        init {
            val next = initSeed + 7
            initMix = next % 128
            val parityCheck = next % 2
        }

        private object Decoder {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * keyTable supplies the round keys. Each entry passes through the one-int reflected
             * method cached under 317792223 before use, and decodeMessage reads 18 of them.
             */
            private var keyTable: IntArray? = null
            private var branchSeed = 0
            private var branchMix = 1

            init {
                initNames()
                branchSeed = 0
                branchMix = 1
                initKeys()
            }

            /**
             * blocks is the packed input, in which each int carries two chars with the high half
             * first; length is the number of chars kept from the decoded output.
             */
            fun message(): String {
                val blocks = intArrayOf()
                val length = TextUtils.indexOf("", "", 0) + 51
                val out = arrayOfNulls<Any>(1)
                decodeMessage(blocks, length, out)
                return (out[0] as String).intern()
            }

            /**
             * Decodes blocks two ints at a time. Each pair becomes a 32-bit left and right half,
             * runs through 16 rounds keyed by roundKeys[0..15], is swapped back and xored with
             * roundKeys[16] and roundKeys[17], and is written out as four chars. chars holds
             * blocks.size * 2 chars and the final String keeps the first length of them, so length
             * must not exceed that.
             */
            private fun decodeMessage(blocks: IntArray, length: Int, out: Array<Any?>) {
                val parity = 2 % 2
                val state = BlockCipherState()
                val block = CharArray(4)
                val chars = CharArray(blocks.size * 2)
                // roundKeys takes its size from this mapped copy, while the values copied into
                // roundKeys come from the second mapping of keyTable further down.
                var keys = keyTable
                if (keys != null) {
                    val counter = branchMix + 99
                    branchSeed = counter % 128
                    val parityCheck = counter % 2
                    val size = keys.size
                    val mapped = IntArray(size)
                    var index = 0
                    while (index < size) {
                        val step = branchSeed + 89
                        branchMix = step % 128
                        if (step % 2 == 0) {
                            val key = keys[index]
                            val value: Int = try {
                                val args = arrayOf<Any?>(key)
                                var method = ReflectionCache.methods.get(317792223)
                                if (method == null) {
                                    val classIndex = 52 - View.getDefaultSize(0, 0)
                                    val classOffset = 2123 - TextUtils.indexOf("", "")
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val owner = ReflectionCache.loadClass(classIndex, classOffset,
                                            (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()) as Class<*>
                                    val base: Byte = 0
                                    val next: Byte = base
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(base.toInt(), next, next, nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(317792223, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[index] = value
                            index %= 1
                            continue
                        }
                        val key = keys[index]
                        val value: Int = try {
                            val args = arrayOf<Any?>(key)
                            var method = ReflectionCache.methods.get(317792223)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(Color.argb(0, 0, 0, 0) + 52,
                                        2122 - TextUtils.indexOf("", '0', 0, 0),
                                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()) as Class<*>
                                val base: Byte = 0
                                val next: Byte = base
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(base.toInt(), next, next, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(317792223, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = value
                        index++
                    }
                    keys = mapped
                }
                val size = keys!!.size
                val roundKeys = IntArray(size)
                // keyTable is mapped again through the same cached method, and System.arraycopy
                // then copies size entries of the result into roundKeys. The two lengths agree
                // because both mappings are built from keyTable.
                var source = keyTable
                if (source != null) {
                    val counter = branchSeed + 83
                    branchMix = counter % 128
                    val mapped: IntArray
                    var index: Int
                    val sourceSize: Int
                    if (counter % 2 == 0) {
                        sourceSize = source.size
                        mapped = IntArray(sourceSize)
                        index = 1
                    } else {
                        sourceSize = source.size
                        mapped = IntArray(sourceSize)
                        index = 0
                    }
                    while (index < sourceSize) {
                        val key = source[index]
                        val value: Int = try {
                            val args = arrayOf<Any?>(key)
                            var method = ReflectionCache.methods.get(317792223)
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val classIndex = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 52
                                val classOffset = 2123 - (ViewConfiguration.getScrollBarSize() shr 8)
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val owner = ReflectionCache.loadClass(classIndex, classOffset,
                                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()) as Class<*>
                                val base: Byte = 0
                                val next: Byte = base
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(base.toInt(), next, next, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(317792223, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = value
                        index++
                        val counterAfter = branchSeed + 103
                        branchMix = counterAfter % 128
                        val parityAfter = counterAfter % 2
                    }
                    source = mapped
                }
                System.arraycopy(source, 0, roundKeys, 0, size)
                state.blockIndex = 0
                // Each pass reads blocks[blockIndex] and blocks[blockIndex + 1], so an entry must
                // exist after every index the loop visits. The loop never advances blockIndex
                // itself and relies on the two-argument call cached under -354853043.
                while (state.blockIndex < blocks.size) {
                    // shr 16 followed by toChar keeps bits 16 to 31, and toChar alone keeps bits 0
                    // to 15, so 0x00410042 splits into 0x41 and 0x42, and the shl 16 sums below
                    // rebuild 0x00410042.
                    block[0] = (blocks[state.blockIndex] shr 16).toChar()
                    block[1] = blocks[state.blockIndex].toChar()
                    block[2] = (blocks[state.blockIndex + 1] shr 16).toChar()
                    block[3] = blocks[state.blockIndex + 1].toChar()
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // roundKeys is handed to BlockCipherState.updateKeys before the rounds and
                    // again after the output is split, so each block runs with whatever the array
                    // holds after the earlier calls.
                    BlockCipherState.updateKeys(roundKeys)
                    // Each round xors left with its round key, applies
                    // BlockCipherState.roundFunction, and passes the result with the state to the
                    // four-argument reflected call. The returned int becomes the new right, and
                    // the old right moves to left.
                    for (round in 0 until 16) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = BlockCipherState.roundFunction(state.left)
                        val value: Int = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = state
                            args[2] = state
                            args[1] = mixed
                            args[0] = state
                            var method = ReflectionCache.methods.get(2090314269)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L) + 46,
                                        1939 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                        (61820 - KeyEvent.keyCodeFromString("")).toChar()) as Class<*>
                                val base: Byte = 0
                                val next: Byte = base
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(base.toInt(), next, (next + 1).toByte(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(2090314269, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                    }
                    // The swap undoes the exchange made by the last round. Then right takes
                    // roundKeys[16] and left takes roundKeys[17], so roundKeys needs at least 18
                    // entries.
                    val swap = state.left
                    state.left = state.right
                    state.right = swap
                    state.right = state.right xor roundKeys[16]
                    state.left = state.left xor roundKeys[17]
                    val finalLeft = state.left
                    val finalRight = state.right
                    // ushr 16 shifts in zeros; toChar keeps 16 bits either way, so each half
                    // splits cleanly into its high and low char.
                    block[0] = (state.left ushr 16).toChar()
                    block[1] = state.left.toChar()
                    block[2] = (state.right ushr 16).toChar()
                    block[3] = state.right.toChar()
                    BlockCipherState.updateKeys(roundKeys)
                    // Writes land at blockIndex * 2 through blockIndex * 2 + 3. They tile chars
                    // without gaps or overlaps only if blockIndex steps by 2 per block: blockIndex
                    // 0 fills chars 0 to 3, and blockIndex 2 fills 4 to 7.
                    chars[state.blockIndex * 2] = block[0]
                    chars[state.blockIndex * 2 + 1] = block[1]
                    chars[state.blockIndex * 2 + 2] = block[2]
                    chars[state.blockIndex * 2 + 3] = block[3]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = ReflectionCache.methods.get(-354853043)
                        if (method == null) {
                            val classIndex = TextUtils.indexOf("", "") + 61
                            val classOffset = TextUtils.indexOf("", "", 0, 0) + 3289
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectionCache.loadClass(classIndex, classOffset,
                                    (43519 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-354853043, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // length caps the output, so decoded chars beyond it are dropped from the returned
                // text.
                val text = String(chars, 0, length)
                val counter = branchMix + 87
                branchSeed = counter % 128
                if (counter % 2 != 0) {
                    throw NullPointerException()
                }
                out[0] = text
            }

            private fun initKeys() {
                keyTable = intArrayOf()
            }

            /**
             * Produces second * 3 + 1 bytes, starting at third * 3 + 115 and subtracting nameBytes
             * entries read from first * 2 + 4 onward. With null nameBytes the start becomes last
             * minus value and index skips one slot.
             */
            private fun decodeName(first: Int, second: Byte, third: Byte, out: Array<Any?>) {
                var index = first * 2 + 4
                var value = third * 3 + 115
                val last = second * 3
                val bytes = nameBytes
                val result = ByteArray(last + 1)
                var position: Int
                if (bytes == null) {
                    value = -value + last
                    index++
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    result[position] = value.toByte()
                    val nextPosition = position + 1
                    if (position == last) {
                        out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                        return
                    }
                    value = -bytes!![index] + value
                    index++
                    position = nextPosition
                }
            }

            private fun initNames() {
                nameBytes = byteArrayOf()
                nameSeed = 200
            }
        }
    }

    /**
     * On first access next is 31, so initMix becomes 31; this block has no throwing path.
     */
    object Error73501 : CaptureException(73501, Decoder.message()) {
        private var initSeed = 0
        private var initMix = 1

        init {
            val next = initSeed + 31
            initMix = next % 128
            val parityCheck = next % 2
        }

        private object Decoder {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * charKey, intKey and longKey are each xored with the same 64-bit constant when used,
             * and their unmasked forms are xored into every output char.
             */
            private var charKey = '\u0000'
            private var intKey = 0
            private var longKey = 0L
            private var branchSeed = 0
            private var branchMix = 1

            init {
                initNames()
                branchSeed = 0
                branchMix = 1
                initKeys()
            }

            /**
             * shift is the sign of AudioTrack.getMaxVolume() minus 1, so a positive maximum volume
             * gives 0 and a zero one gives -1. mask is View.MeasureSpec.getMode(0) as a char.
             */
            fun message(): String {
                val maxVolume = AudioTrack.getMaxVolume()
                val shift = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
                val mask = View.MeasureSpec.getMode(0).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeMessage(shift, "",
                        "",
                        "", mask, out)
                return (out[0] as String).intern()
            }

            /**
             * Decodes encodedText one char at a time using working copies of the key and table.
             * For each index, two positions come from one-argument reflected calls on the state,
             * and a three-argument call combines the state with a scaled key char and a table
             * char. A two-argument call then yields a char written into the table, state.keyChar
             * replaces the key entry, and the output char is that key entry xored with the encoded
             * char and the three unmasked keys.
             */
            private fun decodeMessage(shift: Int, tableText: String?, encodedText: String?, keyText: String?, mask: Char, out: Array<Any?>) {
                val parity = 2 % 2
                var counterBase = branchSeed
                val counter = counterBase + 87
                branchMix = counter % 128
                val parityCheck = counter % 2
                val keySource: Any?
                if (keyText != null) {
                    counterBase += 7
                    branchMix = counterBase % 128
                    val parityKey = counterBase % 2
                    keySource = keyText.toCharArray()
                } else {
                    keySource = keyText
                }
                val key = keySource as CharArray?
                val encodedChars = encodedText?.toCharArray()
                val tableChars = tableText?.toCharArray()
                val state = StreamCipherState()
                val keySize = key!!.size
                // The per-character writes below change only keyCopy and table, so the arrays made
                // from the parameter strings keep their contents.
                val keyCopy = CharArray(keySize)
                val tableSize = tableChars!!.size
                val table = CharArray(tableSize)
                System.arraycopy(key, 0, keyCopy, 0, keySize)
                System.arraycopy(tableChars, 0, table, 0, tableSize)
                // Only keyCopy[0] takes the mask and only table[2] takes the shift, so the key
                // needs at least one char and the table at least three.
                keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
                // shift.toChar() wraps a negative Int to 16 bits, so the addition acts as
                // subtraction modulo 65536: with shift -1, a code of 100 becomes 100 + 65535 =
                // 65635, which toChar wraps to 99.
                table[2] = (table[2].code + shift.toChar().code).toChar()
                val encodedSize = encodedChars!!.size
                val result = CharArray(encodedSize)
                state.index = 0
                val counterStart = branchMix + 123
                branchSeed = counterStart % 128
                val parityStart = counterStart % 2
                // state.index advances once per output char at the end of the body. The same state
                // object is handed to the reflected calls that supply firstIndex and secondIndex.
                while (state.index < encodedSize) {
                    val step = branchMix + 59
                    branchSeed = step % 128
                    val parityStep = step % 2
                    val firstIndex: Int = try {
                        val args = arrayOf<Any?>(state)
                        var method = ReflectionCache.methods.get(1701627852)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27,
                                    2011 - android.os.Process.getGidForName(""),
                                    (View.combineMeasuredStates(0, 0) + 33769).toChar()) as Class<*>
                            val base: Byte = 0
                            // The size argument comes from nameBytes!!.size converted to a byte,
                            // so this lookup needs nameBytes set, and a length above 127 wraps
                            // negative.
                            val sizeByte = nameBytes!!.size.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), (base - 1).toByte(), sizeByte, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java)
                            ReflectionCache.methods.put(1701627852, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondIndex: Int = try {
                        val args = arrayOf<Any?>(state)
                        var method = ReflectionCache.methods.get(1686150497)
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(56 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                    View.combineMeasuredStates(0, 0) + 1092,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar()) as Class<*>
                            val base: Byte = 0
                            val next = (base - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), next, (next + 1).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java)
                            ReflectionCache.methods.put(1686150497, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // index % 4 cycles through the first four key chars, so the key needs at least
                    // four: index 5 reads keyCopy[1]. The product stays within Int for any char
                    // code, since 65535 * 32718 is 2144174130.
                    val scaled = keyCopy[state.index % 4].code * 32718
                    val tableChar = table[firstIndex]
                    try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = tableChar.code
                        args[1] = scaled
                        args[0] = state
                        var method = ReflectionCache.methods.get(1798546916)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.loadClass((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 28,
                                    2522 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (AndroidCharacter.getMirror('0').code + 5595).toChar()) as Class<*>
                            val base: Byte = 0
                            val next = (base - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), next, (next + 4).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(1798546916, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both table reads use firstIndex, while the write and the key update use
                    // secondIndex, so firstIndex must be in range for table and secondIndex for
                    // both keyCopy and table.
                    val scaledSecond = keyCopy[secondIndex].code * 32718
                    val tableCharSecond = table[firstIndex]
                    val mixedChar: Char = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = tableCharSecond.code
                        args[0] = scaledSecond
                        var method = ReflectionCache.methods.get(44862285)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(27 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    2440 - Color.red(0), Color.red(0).toChar()) as Class<*>
                            val base: Byte = 0
                            val next = (base - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), next, (next + 3).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(44862285, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    table[secondIndex] = mixedChar
                    keyCopy[secondIndex] = state.keyChar
                    val target = state.index
                    val encodedChar = encodedChars[state.index]
                    // The toInt and toChar conversions keep only the low 32 bits of the intKey
                    // term and the low 16 bits of the charKey term. The final toInt().toChar()
                    // keeps 16 bits of the whole xor, so the upper bits of the longKey term never
                    // reach the output.
                    val mixed = (keyCopy[secondIndex].code xor encodedChar.code).toLong() xor (longKey xor -0x4caf86ae08760ea7L)
                    result[target] = ((intKey.toLong() xor -0x4caf86ae08760ea7L).toInt().toLong() xor mixed
                            xor (charKey.code.toLong() xor -0x4caf86ae08760ea7L).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index++
                }
                out[0] = String(result)
            }

            private fun initKeys() {
                charKey = '\uf159'
                intKey = -141954727
                longKey = -3050818068110413445L
            }

            /**
             * Produces 1 - first * 3 bytes, so first must be 0 or negative, starting at 116 -
             * third and adding nameBytes entries read from second + 5 onward because index is
             * bumped before each write. Null nameBytes switches the start to index + last.
             */
            private fun decodeName(first: Int, second: Byte, third: Byte, out: Array<Any?>) {
                val bytes = nameBytes
                var value = 116 - third
                var index = second + 4
                val scaled = first * 3
                val result = ByteArray(1 - scaled)
                val last = 0 - scaled
                var position = -1
                if (bytes == null) {
                    position = -1
                    value = index + last
                }
                while (true) {
                    position++
                    index++
                    result[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                        return
                    }
                    value = bytes!![index] + value
                }
            }

            private fun initNames() {
                nameBytes = byteArrayOf()
                nameSeed = 209
            }
        }
    }

    /**
     * On first access next is 77, which is odd, so the even-only branch is skipped and initMix
     * becomes 77.
     */
    object Error73502 : CaptureException(73502, Decoder.message()) {
        private var initSeed = 0
        private var initMix = 1

        init {
            val next = initSeed + 77
            initMix = next % 128
            if (next % 2 == 0) {
                val remainder = 29 / 0
            }
        }

        private object Decoder {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * longKey is used in two ways: xored with a constant to seed XorCipherState.prepare,
             * and unchanged as the third argument of the per-char reflected call.
             */
            private var longKey = 0L
            private var branchSeed = 0
            private var branchMix = 1

            init {
                initNames()
                branchSeed = 0
                branchMix = 1
                initKeys()
            }

            /**
             * shr 16 gives 0 for any maximum key code below 65536, so start is then 0.
             */
            fun message(): String {
                val start = KeyEvent.getMaxKeyCode() shr 16
                val out = arrayOfNulls<Any>(1)
                decodeMessage("",
                        start, out)
                return (out[0] as String).intern()
            }

            /**
             * XorCipherState.prepare returns a char array whose first four chars act as a
             * repeating key. Each later char is xored with decoded[index % 4], combined with its
             * offset and longKey by a reflected call, and written back in place. The output omits
             * the first four chars.
             */
            private fun decodeMessage(text: String?, start: Int, out: Array<Any?>) {
                val parity = 2 % 2
                // On the first call branchSeed is 0, so counter is 49, which is odd, and the
                // text-converting branches below are the ones taken; branchMix becomes 49.
                val counter = branchSeed + 49
                branchMix = counter % 128
                val source: Any?
                if (counter % 2 == 0) {
                    val remainder = 59 / 0
                    if (text == null) {
                        source = text
                    } else {
                        source = text.toCharArray()
                    }
                } else if (text == null) {
                    source = text
                } else {
                    source = text.toCharArray()
                }
                val chars = source as CharArray?
                val state = XorCipherState()
                val decoded = XorCipherState.prepare(longKey xor -0x3920e5b229c28bf9L, chars, start)
                // Starting at 4 leaves the key chars untouched. offset is the position within the
                // output, so index 4 has offset 0.
                state.index = 4
                while (state.index < decoded.size) {
                    state.offset = state.index - 4
                    val target = state.index
                    // For index 9, decoded[9] is xored with decoded[1]. Writes go only to index 4
                    // and above, so the four key chars keep their prepared values for every later
                    // step.
                    val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                    val position = state.offset.toLong()
                    val longKeyValue = longKey
                    val value: Char = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = longKeyValue
                        args[1] = position
                        args[0] = mixed
                        var method = ReflectionCache.methods.get(-1754741379)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(45 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                    (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 719,
                                    ExpandableListView.getPackedPositionGroup(0L).toChar()) as Class<*>
                            val base: Byte = 0
                            val next: Byte = base
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), next, next.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-1754741379, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[target] = value
                    // The loop contains no index increment; progress depends on the two-argument
                    // call cached under 1104599672, which receives the state.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = ReflectionCache.methods.get(1104599672)
                        if (method == null) {
                            val classIndex = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(classIndex,
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2277,
                                    ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()) as Class<*>
                            val base: Byte = 1
                            val next = (base - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), next, next.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(1104599672, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // decoded needs at least four chars, since a smaller array makes the count
                // decoded.size - 4 negative and the String constructor throws; a ten-char array
                // yields six output chars.
                val result = String(decoded, 4, decoded.size - 4)
                // branchMix is still 49 from the start of the method, so counterEnd is 132.
                // branchSeed becomes 4, and because the sum is even the result is stored.
                val counterEnd = branchMix + 83
                branchSeed = counterEnd % 128
                if (counterEnd % 2 != 0) {
                    throw NullPointerException()
                }
                out[0] = result
            }

            private fun initKeys() {
                longKey = 2703810518348253165L
            }

            /**
             * Produces second * 4 + 1 bytes, starting at first * 4 + 102 and adding nameBytes
             * entries read from 4 - third * 3 onward because index is bumped before each step.
             * Null nameBytes switches the start to last + index, using index before its first
             * bump.
             */
            private fun decodeName(first: Short, second: Byte, third: Short, out: Array<Any?>) {
                val last = second * 4
                var index = 3 - third * 3
                var value = first * 4 + 102
                val bytes = nameBytes
                val result = ByteArray(last + 1)
                var position: Int
                if (bytes == null) {
                    value = last + index
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    index++
                    result[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value += bytes!![index]
                }
            }

            private fun initNames() {
                nameBytes = byteArrayOf()
                nameSeed = 214
            }
        }
    }

    /**
     * initMix is 1 on first access, so next is 110 and initSeed becomes 110; this block has no
     * throwing path.
     */
    object Error73400 : CaptureException(73400, Decoder.message()) {
        private var initSeed = 0
        private var initMix = 1

        init {
            val next = initMix + 109
            initSeed = next % 128
            val parityCheck = next % 2
        }

        private object Decoder {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            /**
             * key0 and key2 are unmasked here and added into the mixing terms, while key1 and key3
             * go unchanged into the four-int reflected call. Each unmasking keeps only the low 16
             * bits of the xor.
             */
            private var key1 = '\u0000'
            private var key2 = '\u0000'
            private var key3 = '\u0000'
            private var key0 = '\u0000'
            private var branchSeed = 0
            private var branchMix = 1

            /**
             * nameSeed is cleared before initNames, which then sets it to 27. The reverse order
             * would leave 0, and the round lookups derive their decodeName base from nameSeed.
             */
            init {
                nameSeed = 0
                initNames()
                branchSeed = 0
                branchMix = 1
                initKeys()
            }

            fun message(): String {
                // A scroll delay below 65536 shifts to 0, so length is 27.
                val length = 27 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val out = arrayOfNulls<Any>(1)
                decodeMessage("",
                        length, out)
                return (out[0] as String).intern()
            }

            /**
             * Decodes chars in pairs. Each pair goes through 16 rounds, and each round updates the
             * second char from the first and then the first from the new second through a four-int
             * reflected call. A running sum starts at 58224 and drops by 40503 per round. The
             * output keeps the first length chars.
             */
            private fun decodeMessage(text: String?, length: Int, out: Array<Any?>) {
                val parity = 2 % 2
                val chars = text?.toCharArray()
                val state = PairCipherState()
                val result = CharArray(chars!!.size)
                state.index = 0
                val pair = CharArray(2)
                // Each pass reads chars[index + 1], so with an index stepping by 2 the input needs
                // an even number of chars. The loop advances only through the two-argument call
                // cached under 1070087820.
                while (state.index < chars.size) {
                    pair[0] = chars[state.index]
                    pair[1] = chars[state.index + 1]
                    // sum is a plain Int with no 16-bit wrapping: round 0 uses 58224, round 1 uses
                    // 17721, and after 16 rounds it reaches 58224 - 16 * 40503 = -589824.
                    var sum = 58224
                    var round = 0
                    while (true) {
                        if (round < 16) {
                            val counter = branchSeed + 43
                            branchMix = counter % 128
                            val parityCheck = counter % 2
                            val high = pair[1]
                            val low = pair[0]
                            // mixedLow is (low + sum) xor ((low shl 4) + unmasked key0), and
                            // shiftedLow is low shifted right by 5 with zeros. The reflected call
                            // combines both with the high char and key1 into the new high char.
                            val mixedLow = (low.code + sum) xor ((low.code shl 4)
                                    + (key0.code.toLong() xor -0x33da4cd004ec6fbL).toInt().toChar().code)
                            val shiftedLow = low.code ushr 5
                            val key1Value = key1
                            val updatedHigh: Char = try {
                                val args = arrayOfNulls<Any>(4)
                                args[3] = key1Value.code
                                args[2] = shiftedLow
                                args[1] = mixedLow
                                args[0] = high.code
                                // Both halves of a round share cache key 622510083, so the first
                                // half resolves the four-int method and the second half reuses it.
                                var method = ReflectionCache.methods.get(622510083)
                                if (method == null) {
                                    val classIndex = KeyEvent.normalizeMetaState(0) + 44
                                    val uptime = SystemClock.uptimeMillis()
                                    val owner = ReflectionCache.loadClass(classIndex,
                                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 516,
                                            (KeyEvent.getMaxKeyCode() shr 16).toChar()) as Class<*>
                                    // nameSeed is 27 after init, and 27 and 5 is 1, so base is 1
                                    // and next is 0.
                                    val base = (nameSeed and 5).toByte()
                                    val next = (base - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(base, next.toInt(), next.toInt(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(622510083, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            pair[1] = updatedHigh
                            val lowChar = pair[0]
                            // The second half repeats the first with the freshly updated high
                            // char, key2 and key3. The order of the two updates matters: reversing
                            // them would mix the old high char into the low one.
                            val mixedHigh = (updatedHigh.code + sum) xor ((updatedHigh.code shl 4)
                                    + (key2.code.toLong() xor -0x33da4cd004ec6fbL).toInt().toChar().code)
                            val shiftedHigh = updatedHigh.code ushr 5
                            val key3Value = key3
                            val updatedLow: Char = try {
                                val args = arrayOfNulls<Any>(4)
                                args[3] = key3Value.code
                                args[2] = shiftedHigh
                                args[1] = mixedHigh
                                args[0] = lowChar.code
                                var method = ReflectionCache.methods.get(622510083)
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration()
                                            shr 16) + 44, 517 - TextUtils.getCapsMode("", 0, 0),
                                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()) as Class<*>
                                    val base = (nameSeed and 5).toByte()
                                    val next = (base - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(base, next.toInt(), next.toInt(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(622510083, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            pair[0] = updatedLow
                            sum -= 40503
                            round++
                            continue
                        }
                        // The pair is written back at index and index + 1 only after all 16 rounds
                        // have run.
                        result[state.index] = pair[0]
                        result[state.index + 1] = pair[1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectionCache.methods.get(1070087820)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(28
                                        - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                        2851 - TextUtils.lastIndexOf("", '0', 0),
                                        (25905 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()) as Class<*>
                                val base: Byte = 0
                                val next: Byte = base
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(base, next.toInt(), next.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(1070087820, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val counterEnd = branchSeed + 119
                        branchMix = counterEnd % 128
                        if (counterEnd % 2 == 0) {
                            val remainder = 5 % 5
                        }
                        break
                    }
                }
                // length must not exceed result.size; for example, six decoded chars with a length
                // of 5 drop the last one.
                out[0] = String(result, 0, length)
            }

            private fun initKeys() {
                key3 = '\uf8e1'
                key2 = '\u95fd'
                key0 = '\ue8e7'
                key1 = '\ue41a'
            }

            /**
             * Produces third * 4 + 1 bytes, starting at 100 - first and adding nameBytes entries
             * read from 4 - second * 2 onward because index is bumped before each add. Null
             * nameBytes instead adds the starting index to the first byte.
             */
            private fun decodeName(first: Byte, second: Int, third: Int, out: Array<Any?>) {
                var value = 100 - first
                val last = third * 4
                val bytes = nameBytes
                var index = 3 - second * 2
                val result = ByteArray(last + 1)
                var position: Int
                if (bytes == null) {
                    value += index
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    result[position] = value.toByte()
                    index++
                    if (position == last) {
                        out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value += bytes!![index]
                }
            }

            private fun initNames() {
                nameBytes = byteArrayOf()
                nameSeed = 27
            }
        }
    }
}
