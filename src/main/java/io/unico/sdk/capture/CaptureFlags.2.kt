/*
 * Holds seven nullable capture flags and exposes each one through a reader, with equality, hashing
 * and a text form built from them. The readers and several equality and hash paths also advance
 * two counters in the companion object. Those counters are shared by every instance, and each
 * update takes its sum modulo 128, so they stay within 0..127. Flag F is reached indirectly:
 * readDispatched hands the instance to viaDispatch, which forwards it to a private companion
 * function. toString builds its labels at runtime with decodeString, which runs a 16-round
 * transform over two-char blocks. Its round step and cursor advance are methods found by
 * reflection, named by strings from decodeBytes, and cached under integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Each flag defaults to false, but callers may pass null. The flags are private vals, so an
 * instance never changes after construction. Only the companion counters change.
 */
class CaptureFlags(
        private val flagA: Boolean? = false,
        private val flagB: Boolean? = false,
        private val flagC: Boolean? = false,
        private val flagD: Boolean? = false,
        private val flagE: Boolean? = false,
        private val flagF: Boolean? = false,
        private val flagG: Boolean? = false
) {
    /**
     * Returns flagA unchanged. The first write to counterB is overwritten before return, so
     * counterB ends as (counterA + 121) % 128. For example, with counterA at 0, counterB goes to
     * 43 and then to 121.
     */
    fun readFlagA(): Boolean? {
        val i = 2 % 2
        val valueA = counterA
        val next = valueA + 43
        counterB = next % 128
        val parity = next % 2
        val flag = flagA
        val after = valueA + 121
        counterB = after % 128
        val afterParity = after % 2
        return flag
    }

    /**
     * Mirrors readFlagA with the counters' roles swapped: it reads counterB and leaves counterA at
     * (counterB + 109) % 128.
     */
    fun readFlagB(): Boolean? {
        val i = 2 % 2
        val valueB = counterB
        val next = valueB + 93
        counterA = next % 128
        val parity = next % 2
        val flag = flagB
        val after = valueB + 109
        counterA = after % 128
        val afterParity = after % 2
        return flag
    }

    /**
     * Leaves counterA at (counterB + 53) % 128 and returns flagC.
     */
    fun readFlagC(): Boolean? {
        val i = 2 % 2
        val valueB = counterB
        val next = valueB + 83
        counterA = next % 128
        val parity = next % 2
        val flag = flagC
        val after = valueB + 53
        counterA = after % 128
        val afterParity = after % 2
        return flag
    }

    /**
     * Leaves counterB at (counterA + 111) % 128 before returning flagD.
     */
    fun readFlagD(): Boolean? {
        val i = 2 % 2
        val valueA = counterA
        val next = valueA + 23
        counterB = next % 128
        val parity = next % 2
        val flag = flagD
        val after = valueA + 111
        counterB = after % 128
        if (after % 2 == 0) {
            val quotient = 13 / 0
        }
        return flag
    }

    /**
     * Sets counterA to (counterB + 1) % 128. For example, a counterB of 127 gives 0.
     */
    fun readFlagE(): Boolean? {
        val i = 2 % 2
        val next = counterB + 1
        counterA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return flagE
    }

    /**
     * Sets counterA to (counterB + 73) % 128 before returning flagG.
     */
    fun readFlagG(): Boolean? {
        val i = 2 % 2
        val next = counterB + 73
        counterA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return flagG
    }

    /**
     * The three integer arguments are not used by viaDispatch. Only the one-element array holding
     * this instance reaches dispatchFlagF, which returns flagF.
     */
    fun readDispatched(): Boolean? =
            viaDispatch(arrayOf(this), 1756311891, -1756311891, System.identityHashCode(this)) as Boolean?

    companion object {
        // Set to a byte array by initData during companion init. decodeBytes reads it as a table
        // of deltas.
        private var data: ByteArray? = null
        private var seed: Int = 0
        private var firstNew = 0
        private var firstOld = 0
        // Shared across all instances and updated by the readers, equals, hashCode and toString.
        // The values are reduced modulo 128 after each sum.
        private var counterA = 0
        private var counterB = 0
        // Key chars used by decodeString's round mixing. They are assigned once in init and never
        // written again in the shown code.
        private var tagCacheD: Char = '\u0000'
        private var tagCacheE: Char = '\u0000'
        private var tagCacheB: Char = '\u0000'
        private var tagCacheC: Char = '\u0000'

        // initData runs first, so data is in place before any decode path can read it.
        init {
            initData()
            firstNew = 0
            firstOld = 1
            counterA = 0
            counterB = 1
            tagCacheD = '\u8667'
            tagCacheE = '\uec0d'
            tagCacheB = '\ua242'
            tagCacheC = '\u6ded'
        }

        // Public static entry point. It ignores i, i1 and i2 and expects os[0] to be a
        // CaptureFlags.
        @JvmStatic
        fun viaDispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? = dispatchFlagF(os)

        // Casts os[0] to CaptureFlags, so any other element type throws ClassCastException. It
        // updates counterB twice; the final value is (counterA + 119) % 128.
        private fun dispatchFlagF(os: Array<Any?>): Any? {
            val viewInstance = os[0] as CaptureFlags
            val i = 2 % 2
            var valueA = counterA
            val next = valueA + 63
            counterB = next % 128
            val parity = next % 2
            val flag = viewInstance.flagF
            if (parity == 0) {
                throw NullPointerException()
            }
            valueA += 119
            counterB = valueA % 128
            if (valueA % 2 == 0) {
                throw NullPointerException()
            }
            return flag
        }

        // Decodes [value] in two-char blocks over 16 rounds; the round function and the
        // cursor advance are resolved reflectively and cached by key.
        private fun decodeString(value: String, length: Int, os: Array<Any?>) {
            val i = 2 % 2
            val start = firstOld + 87
            firstNew = start % 128
            if (start % 2 != 0) {
                throw NullPointerException()
            }
            // Output has the same length as the input chars. Only the first length chars are
            // returned at the end.
            val sourceChars = value.toCharArray()
            val cursor = DecodeCursor()
            val decodedChars = CharArray(sourceChars.size)
            cursor.index = 0
            val block = CharArray(2)
            // The cursor's index is advanced by the reflected call at the end of each pass, not by
            // this loop.
            while (cursor.index < sourceChars.size) {
                val step = firstOld + 87
                firstNew = step % 128
                val stepParity = step % 2
                // Round key: it starts at 58224 for every block and drops by 40503 after each
                // round. The second round therefore uses 17721.
                var doubleKeyAccumulator = 58224
                var round: Int
                if (stepParity != 0) {
                    block[1] = sourceChars[cursor.index]
                    block[1] = sourceChars[cursor.index shl 1]
                    round = 1
                } else {
                    // Pairs the chars at the cursor index and the next index as the block's left
                    // and right halves.
                    block[0] = sourceChars[cursor.index]
                    block[1] = sourceChars[cursor.index + 1]
                    round = 0
                }
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // Combines the left half plus the round key with the left half shifted left by
                    // 4 plus a value derived from tagCacheB. Then left ushr 5 is taken separately,
                    // and both go to the reflected round method.
                    val mixed = (left.code + doubleKeyAccumulator) xor
                            ((left.code shl 4) + (tagCacheB.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val keyC = tagCacheC
                    // The reflected method takes four Ints: the right half, the mixed value, the
                    // shifted value and the key char, in that order. It returns a Char that
                    // becomes the new right half.
                    val firstHalf: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyC.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // Both half-rounds look up cache key 622510083. Whichever path resolves
                        // the method first stores it, and every later half-round reuses it without
                        // reflection.
                        var method: Any? = ReflectionCache.methodCache.get(622510083)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 45,
                                    TextUtils.indexOf("", '0') + 518,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toShort(), zero.toInt(), zero, name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionCache.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException.
                        // Rethrowing its cause surfaces the original exception; if there is no
                        // cause, the throwable itself is rethrown.
                        throw e.cause ?: e
                    }
                    block[1] = firstHalf
                    val currentLeft = block[0]
                    // Same mixing as the first half, but it uses the new right half and the
                    // tagCacheE-derived value, with tagCacheD as the key argument.
                    val mixedSecond = (firstHalf.code + doubleKeyAccumulator) xor
                            ((firstHalf.code shl 4) + (tagCacheE.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                    val shiftedSecond = firstHalf.code ushr 5
                    val keyD = tagCacheD
                    val secondHalf: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyD.code
                        args[2] = shiftedSecond
                        args[1] = mixedSecond
                        args[0] = currentLeft.code
                        var method: Any? = ReflectionCache.methodCache.get(622510083)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val floatSign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                            val cls = ReflectionCache.loadClass(
                                    44 - floatSign,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 517,
                                    (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toShort(), zero.toInt(), zero, name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionCache.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The second result becomes the new left half. After 16 rounds, block holds
                    // the decoded pair.
                    block[0] = secondHalf
                    doubleKeyAccumulator -= 40503
                    round++
                }
                // Writes both halves back at the same positions they were read from.
                decodedChars[cursor.index] = block[0]
                decodedChars[cursor.index + 1] = block[1]
                // Passes the same cursor object as both arguments to a second reflected method,
                // cached under 1070087820. That method is what moves cursor.index on.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method: Any? = ReflectionCache.methodCache.get(1070087820)
                    if (method == null) {
                        val first = 27 - TextUtils.lastIndexOf("", '0')
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val fractionSign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
                        val cls = ReflectionCache.loadClass(
                                first,
                                fractionSign + 2852,
                                (TextUtils.lastIndexOf("", '0') + 25906).toChar()) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toShort(), zero.toInt(), (zero + 1).toByte(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1070087820, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Truncates to length chars, so a caller's length above the char count makes the
            // String constructor throw.
            os[0] = String(decodedChars, 0, length)
        }

        // Produces a string of count * 2 + 1 chars into os[0]. The first byte is base + 99, and
        // each later byte is the previous value minus data[position], with position starting at 4
        // - offset * 2.
        private fun decodeBytes(count: Short, offset: Int, base: Byte, os: Array<Any?>) {
            var value = base + 99
            var position = 4 - offset * 2
            val source = data
            // The loop stops when index reaches last. For example, count 2 gives a 5-byte result
            // built from 4 deltas.
            val last = count * 2
            val bytes = ByteArray(last + 1)
            var index = -1
            if (source == null) {
                var nextPosition = position
                nextPosition++
                index = -1
                // Only taken when data is unset: the start value is lowered by the starting
                // position, and position moves on by one.
                value = -position + value
                position = nextPosition
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes the char with the same low 8 bits.
                    os[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Reads deltas in ascending order. A table shorter than the needed span throws
                // ArrayIndexOutOfBoundsException.
                val delta = source!![position]
                position++
                value = -delta + value
            }
        }

        // Called from the companion init before any other companion field is set.
        private fun initData() {
            data = byteArrayOf()
            seed = 87
        }
    }

    /**
     * Compares flags A through G in order and returns false at the first mismatch. Two null flags
     * count as equal. Some mismatch paths also update the shared counters.
     */
    override fun equals(other: Any?): Boolean {
        val i = 2 % 2
        val z = true
        if (this === other) {
            return true
        }
        if (other !is CaptureFlags) {
            val next = counterB + 19
            counterA = next % 128
            val parity = next % 2
            return false
        }
        // counterB takes (counterA + 89) % 128, then counterA takes that value plus 37, modulo
        // 128.
        if (flagA != other.flagA) {
            val next = counterA + 89
            var wrapped = next % 128
            counterB = wrapped
            val result = false
            wrapped += 37
            counterA = wrapped % 128
            val parity = wrapped % 2
            return result
        }
        if (flagB != other.flagB) {
            return false
        }
        if (flagC != other.flagC) {
            return false
        }
        if (flagD != other.flagD) {
            val valueB = counterB
            val next = valueB + 65
            counterA = next % 128
            val parity = next % 2
            val after = valueB + 103
            counterA = after % 128
            val afterParity = after % 2
            return false
        }
        if (flagE != other.flagE) {
            return false
        }
        if (flagF != other.flagF) {
            val next = counterB + 73
            counterA = next % 128
            val parity = next % 2
            return false
        }
        if (flagG != other.flagG) {
            return false
        }
        return true
    }

    /**
     * Folds A through G with a multiplier of 31, counting null as 0, so it agrees with equals. Int
     * overflow wraps silently. If only flagG is set and it is true, the result is 1231.
     */
    override fun hashCode(): Int {
        val i = 2 % 2
        var valueB = counterB
        val next = valueB + 93
        counterA = next % 128
        val parity = next % 2
        var hashG = 0
        val hashA: Int
        if (flagA == null) {
            valueB += 61
            counterA = valueB % 128
            val nullParity = valueB % 2
            hashA = 0
        } else {
            hashA = flagA.hashCode()
        }
        // The running total is multiplied by 31 after each flag except G, which is added last
        // without a multiply.
        val afterA = hashA * 31
        val afterB = (afterA + (flagB?.hashCode() ?: 0)) * 31
        val hashC: Int
        if (flagC == null) {
            val step = counterA + 71
            counterB = step % 128
            val stepParity = step % 2
            hashC = 0
        } else {
            hashC = flagC.hashCode()
        }
        val afterC = (afterB + hashC) * 31
        val afterD = (afterC + (flagD?.hashCode() ?: 0)) * 31
        val afterE = (afterD + (flagE?.hashCode() ?: 0)) * 31
        val afterF = (afterE + (flagF?.hashCode() ?: 0)) * 31
        if (flagG != null) {
            hashG = flagG.hashCode()
            val step = counterB + 81
            counterA = step % 128
            val stepParity = step % 2
        }
        return afterF + hashG
    }

    /**
     * Concatenates a decoded prefix and decoded labels with each flag's text. Null flags print as
     * "null" because the calls use the nullable toString.
     */
    override fun toString(): String {
        val i = 2 % 2
        // Color.alpha(0) is 0, so the prefix length is 12.
        val prefixLength = Color.alpha(0) + 12
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString("", prefixLength, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val textA = flagA.toString()
        val labelBLength = TextUtils.getOffsetAfter("", 0) + 7
        val labelBOut = arrayOfNulls<Any>(1)
        decodeString("", labelBLength, labelBOut)
        val labelB = (labelBOut[0] as String).intern()
        val textB = flagB.toString()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The length is 11 plus the sign of the elapsed CPU time: 10, 11 or 12.
        val labelCLength = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 11
        val labelCOut = arrayOfNulls<Any>(1)
        decodeString("", labelCLength, labelCOut)
        val labelC = (labelCOut[0] as String).intern()
        val textC = flagC.toString()
        val labelDLength = 10 - TextUtils.indexOf("", '0')
        val labelDOut = arrayOfNulls<Any>(1)
        decodeString("", labelDLength, labelDOut)
        val labelD = (labelDOut[0] as String).intern()
        val textD = flagD.toString()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val labelELength = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 10
        val labelEOut = arrayOfNulls<Any>(1)
        decodeString("", labelELength, labelEOut)
        val labelE = (labelEOut[0] as String).intern()
        val textE = flagE.toString()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of 0 yields 0, so the sign term is 0 and this length is 20.
        val labelFLength = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 20
        val labelFOut = arrayOfNulls<Any>(1)
        decodeString("", labelFLength, labelFOut)
        val labelF = (labelFOut[0] as String).intern()
        val textF = flagF.toString()
        // The length is 15 minus the upper 16 bits of the jump-tap timeout.
        val labelGLength = 15 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val labelGOut = arrayOfNulls<Any>(1)
        decodeString("", labelGLength, labelGOut)
        // flagG is appended directly rather than through a local text value, and it still renders
        // as "null" when absent.
        val result = prefix + textA + labelB + textB + labelC + textC + labelD + textD + labelE + textE +
                labelF + textF + (labelGOut[0] as String).intern() + flagG + ""
        // After the string is built, counterB is set to (counterA + 83) % 128.
        val next = counterA + 83
        counterB = next % 128
        val parity = next % 2
        return result
    }
}
