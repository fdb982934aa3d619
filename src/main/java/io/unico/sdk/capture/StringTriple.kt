/*
 * Holds three strings compared by value. Accessors return them, equals compares all three,
 * hashCode combines them with the factor 31, and toString joins them with three labels produced by
 * the companion's decryptString. Every method also updates the companion's counters modulo 128,
 * state shared by all instances. decryptString converts each character through a helper that
 * RuntimeClassLoader loads and methodCache keeps by id, and decodeBytes builds the helper method
 * names from decodeTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The fields are private and read-only; callers reach them only through firstValue,
 * getUContentDescription and instance, whose names differ from the fields they return.
 */
class StringTriple(private val firstValue: String, private val secondValue: String, private val thirdValue: String) {

    /**
     * Returns firstValue unchanged; the counter updates before and after do not affect the result.
     */
    fun firstValue(): String {
        val r0 = 2 % 2
        val r3 = counterA + 117
        counterB = r3 % 128
        val r4 = r3 % 2
        val value = this.firstValue
        val r5 = counterB + 105
        counterA = r5 % 128
        if (r5 % 2 != 0) {
            val r6 = 71 / 0
        }
        return value
    }

    /**
     * Returns secondValue; only the counters change around the read.
     */
    fun getUContentDescription(): String {
        val r0 = 2 % 2
        val r3 = counterB + 11
        counterA = r3 % 128
        val r4 = r3 % 2
        val value = this.secondValue
        if (r4 != 0) {
            val r5 = 93 / 0
        }
        return value
    }

    /**
     * Both branches read thirdValue, so the result is the same whichever parity occurs.
     */
    fun instance(): String {
        val r0 = 2 % 2
        val r3 = counterB + 57
        var r4 = r3 % 128
        counterA = r4
        val value: String
        if (r3 % 2 != 0) {
            value = this.thirdValue
            val r5 = 74 / 0
        } else {
            value = this.thirdValue
        }
        r4++
        counterB = r4 % 128
        if (r4 % 2 == 0) {
            val r5 = 91 / 0
        }
        return value
    }

    /**
     * Equal references return true before any field is compared. Otherwise firstValue, secondValue
     * and thirdValue are compared in that order, and false is returned at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        val r0 = 2 % 2
        val z = true
        if (this === other) {
            return true
        }
        if (other !is StringTriple) {
            val r3 = counterA + 101
            var r4 = r3 % 128
            counterB = r4
            val result = if (r3 % 2 != 0) false else z
            r4 += 125
            counterA = r4 % 128
            val r5 = r4 % 2
            return result
        }
        if (this.firstValue != other.firstValue) {
            val r3 = counterB + 49
            counterA = r3 % 128
            val r4 = r3 % 2
            return false
        }
        if (this.secondValue != other.secondValue) {
            val r3 = counterB + 115
            counterA = r3 % 128
            val r4 = r3 % 2
            return false
        }
        if (this.thirdValue == other.thirdValue) {
            return true
        }
        val r3 = counterA + 65
        counterB = r3 % 128
        val r4 = r3 % 2
        return false
    }

    override fun hashCode(): Int {
        val r0 = 2 % 2
        val r3 = counterB + 31
        counterA = r3 % 128
        val r4 = r3 % 2
        // Combines in the same field order that equals uses, so equal triples hash alike; field
        // hashes 1, 2 and 3 give (1*31 + 2)*31 + 3 = 1026.
        val result = (firstValue.hashCode() * 31 + secondValue.hashCode()) * 31 + thirdValue.hashCode()
        val r5 = counterB + 57
        counterA = r5 % 128
        if (r5 % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun toString(): String {
        val r0 = 2 % 2
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The key is 57736 plus the sign of the global action key timeout, for example 57737
        // whenever the timeout is positive.
        val key1 = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 57736
        val objArr = arrayOfNulls<Any>(1)
        decryptString("", key1, objArr)
        val first = (objArr[0] as String).intern()
        val str = this.firstValue
        // The key is 59611 minus the index that TextUtils.indexOf returns for this call.
        val key2 = 59611 - TextUtils.indexOf("", "", 0, 0)
        val objArr2 = arrayOfNulls<Any>(1)
        decryptString("", key2, objArr2)
        val second = (objArr2[0] as String).intern()
        val str2 = this.secondValue
        // The key is 9011 plus the size that View.MeasureSpec extracts from 0.
        val key3 = View.MeasureSpec.getSize(0) + 9011
        val objArr3 = arrayOfNulls<Any>(1)
        decryptString("", key3, objArr3)
        // The layout is label, firstValue, label, secondValue, label, thirdValue, with each label
        // interned.
        val result = first + str + second + str2 + (objArr3[0] as String).intern() + this.thirdValue + ""
        val r4 = counterB + 67
        counterA = r4 % 128
        if (r4 % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Companion state shared by all StringTriple instances; decodeSeed's low two bits choose the
     * first decodeBytes argument for one helper name.
     */
    private companion object {
        private var decodeTable: ByteArray? = byteArrayOf()
        private var decodeSeed: Int = 189

        // Counters whose parity selects between equivalent branches.
        private var stateCounterA: Int = 0
        private var stateCounterB: Int = 1
        private var counterA: Int = 0
        private var counterB: Int = 1
        /**
         * XORed with a fixed constant to form the mask applied to every helper result in the first
         * pass of decryptString.
         */
        private var keyMask: Long = 6625173057283147200L

        /**
         * Decodes an obfuscated string. Each character is transformed and the position advanced
         * by helper methods that are loaded reflectively and cached by id.
         */
        private fun decryptString(str: String?, key: Int, objArr: Array<Any?>) {
            val r0 = 2 % 2
            val chars: CharArray?
            if (str != null) {
                val r1 = stateCounterB + 105
                stateCounterA = r1 % 128
                val r2 = r1 % 2
                chars = str.toCharArray()
            } else {
                chars = null
            }
            // DecodeState carries the key and the current index; the index is reset to 0 before
            // each of the two passes.
            val state = DecodeState()
            state.key = key
            // chars is set only from a non-null str, so a null str fails here with
            // NullPointerException before any helper is called.
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0
            // First pass: each character code goes to a helper whose other two arguments are the
            // state. The Long it returns is XORed with the derived mask and stored in values.
            while (state.index < chars.size) {
                // The index is captured before the helpers run because the second helper moves
                // state.index, and the value must land in the slot of the character that was read.
                val index = state.index
                val c = chars[state.index]
                val longValue: Long
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    var method = RuntimeClassLoader.methodCache.get(-1189392097)
                    if (method == null) {
                        val i1 = 27 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = RuntimeClassLoader.loadClass(
                            i1,
                            2634 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (-1 - TextUtils.indexOf("", '0')).toChar()
                        ) as Class<*>
                        // b is decodeSeed and 3, b1 is b - 1, and the third argument is b1 - 1.
                        // With seed 189, 189 and 3 = 1, so the call is decodeBytes(1, 0, -1) and
                        // last = 0 gives a one-byte name.
                        val b = (decodeSeed and 3).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        RuntimeClassLoader.methodCache.put(-1189392097, method)
                    }
                    longValue = (method as Method).invoke(null, *args) as Long
                } catch (th: Throwable) {
                    val cause = th.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw th
                }
                // The helper result is masked by keyMask XOR the constant; the second pass keeps
                // only its low bits as the character.
                values[index] = longValue xor (keyMask xor 0xb1197bfa120771aaUL.toLong())
                // The loop body never increments state.index itself, so termination depends on
                // this helper, given the state twice, moving the index forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = RuntimeClassLoader.methodCache.get(-731638236)
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = RuntimeClassLoader.loadClass(
                            46 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            MotionEvent.axisFromString("") + 2717,
                            (Gravity.getAbsoluteGravity(0, 0) + 45117).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        // Here b1 equals b, which is 0, so last = 0 and the name is one byte built
                        // from 68 with no table read.
                        decodeBytes(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        RuntimeClassLoader.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    val cause = th.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw th
                }
            }
            // Second pass: the index starts again at 0, and each stored Long becomes a character
            // through the same advancing helper used in the first pass.
            val result = CharArray(length)
            state.index = 0
            val r3 = stateCounterB + 51
            stateCounterA = r3 % 128
            if (r3 % 2 != 0) {
                val r4 = 3 / 2
            }
            while (state.index < chars.size) {
                val r4 = stateCounterB + 61
                stateCounterA = r4 % 128
                if (r4 % 2 != 0) {
                    result[state.index] = values[state.index].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        // This id is shared with the first pass, which has already cached the
                        // Method, so the loadClass arguments here are evaluated only when the
                        // cache was empty.
                        var method = RuntimeClassLoader.methodCache.get(-731638236)
                        if (method == null) {
                            val cls = RuntimeClassLoader.loadClass(
                                Color.blue(0) + 46,
                                TextUtils.indexOf("", '0', 0, 0) + 2717,
                                (45117 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                            ) as Class<*>
                            val b = 0.toByte()
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            RuntimeClassLoader.methodCache.put(-731638236, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (th: Throwable) {
                        val cause = th.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw th
                    }
                    throw NullPointerException()
                }
                // values[i].toInt().toChar() keeps the low 16 bits of the stored Long, so bits
                // above them from the helper and mask are dropped.
                result[state.index] = values[state.index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    // Same cached id -731638236; the differing loadClass arguments matter only if
                    // the cache entry is absent.
                    var method = RuntimeClassLoader.methodCache.get(-731638236)
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val cls = RuntimeClassLoader.loadClass(
                            46 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2716,
                            (45117 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        RuntimeClassLoader.methodCache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    val cause = th.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw th
                }
            }
            // The result has exactly one character per input character.
            objArr[0] = String(result)
        }

        // Builds a reflective method name from the byte table.
        private fun decodeBytes(i: Int, i1: Int, i2: Int, objArr: Array<Any?>) {
            // The name has i1*3 + 1 bytes and starts from 68 - i. position starts at i2 + 4 and is
            // advanced before every table read, so the first read uses entry i2 + 5.
            var value = 68 - i
            val table = decodeTable
            val last = i1 * 3
            var position = i2 + 4
            val bytes = ByteArray(last + 1)
            var index = -1
            if (table == null) {
                // Without a table, the starting value is offset by the initial position instead.
                value += position
                index = -1
            }
            while (true) {
                position++
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    objArr[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is the previous value plus the table entry at the advanced
                // position.
                value = table!![position] + value
            }
        }
    }
}
