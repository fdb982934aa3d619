/*
 * Holds an immutable pair of strings and exposes them through getters, equality, hashing and a
 * text form, while a companion object supplies the helpers that build the fixed parts of that
 * text. Every instance method updates the shared counters guardState and guardIndex, each kept in
 * 0..127 by modulo 128, so calls on one instance affect the path later calls take on any other.
 * toString gets its prefix and separator from decodeString, which resolves four static methods by
 * reflection, caches them in ReflectionCache.methodCache and gets their names from decodeName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both strings are fixed at construction and never reassigned, and equals and hashCode both depend
 * on both of them.
 */
class EncodedPair(private val head: String, private val tail: String) {
    fun getFirst(): String {
        // Worked example: with guardState 0 the counter is 87, so guardIndex becomes 87 and the
        // odd counter lets head be returned.
        val counter = guardState + 87
        guardIndex = counter % 128
        val value = head
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    fun getSecond(): String {
        // Reads guardIndex and writes guardState, the reverse of getFirst, then moves guardIndex
        // on by a further 25 before tail is returned.
        val counter = guardIndex + 45
        var next = counter % 128
        guardState = next
        val value = tail
        if (counter % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        next += 25
        guardIndex = next % 128
        return value
    }

    override fun equals(other: Any?): Boolean {
        // The checks run from cheapest to dearest: identity, then type, then head, then tail; only
        // a matching head with a differing tail reaches the counter step below.
        if (this === other) {
            guardIndex = (guardState + 91) % 128
            return true
        }
        if (other !is EncodedPair) {
            return false
        }
        if (head != other.head) {
            return false
        }
        if (tail == other.tail) {
            return true
        }
        val counter = guardIndex + 1
        guardState = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return false
    }

    override fun hashCode(): Int {
        guardIndex = (guardState + 5) % 128
        // Combines both fields with the usual 31 multiplier, so pairs that are equal under equals
        // hash the same; because order matters, swapping head and tail usually changes the hash.
        val hash = head.hashCode() * 31 + tail.hashCode()
        val counter = guardState + 29
        guardIndex = counter % 128
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return hash
    }

    override fun toString(): String {
        // The shift and key for the prefix come from platform calls with fixed arguments and are
        // passed straight to decodeString.
        val prefixShift = View.resolveSizeAndState(0, 0, 0)
        val prefixKey = (android.os.Process.myTid() shr 22).toChar()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(prefixShift, "", "", "", prefixKey, prefixOut)
        // decodeString returns its text through a one-slot array, so the cast reads slot 0; intern
        // returns the pooled instance of that text.
        val prefix = (prefixOut[0] as String).intern()
        val first = this.head
        val separatorShift = -662603139 - ExpandableListView.getPackedPositionChild(0L)
        val separatorKey = (TextUtils.indexOf("", '0', 0) + 64167).toChar()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorShift, "", "", "", separatorKey, separatorOut)
        // The result is prefix, head, separator and tail in that order; the trailing empty string
        // adds nothing.
        val text = prefix + first + (separatorOut[0] as String).intern() + tail + ""
        guardIndex = (guardState + 21) % 128
        return text
    }

    companion object {

        /**
         * decodeName walks this byte table to step from one output byte to the next; its size also
         * feeds one of the method-name lookups.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        private val keyOffset: Int = 111
        /**
         * guardA and guardB are touched only by decodeString, and guardState and guardIndex only
         * by the instance methods; all four are shared by every instance.
         */
        private var guardA: Int = 0
        private var guardB: Int = 1
        private var guardState: Int = 0
        private var guardIndex: Int = 1
        /**
         * None of these three is used as it stands: each is XORed with the same 64-bit mask before
         * it enters the per-character mix.
         */
        private var xorKeyChar: Char = '\uf159'
        private var xorKeyInt: Int = -141954727
        private var xorKeyLong: Long = -6031744985142675184L

        // Decodes an obfuscated string; the per-character mixing steps are resolved via reflection and cached.
        private fun decodeString(shift: Int, key: String?, keyEnd: String?, encData: String?, mixKey: Char, out: Array<Any?>) {
            val entryCounter = guardA + 15
            guardB = entryCounter % 128
            if (entryCounter % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            // encData and key become working arrays that the loop changes, while keyEnd supplies
            // the characters to transform and sets the output length.
            val dataChars: CharArray? = encData?.toCharArray()
            val textChars: CharArray? = if (keyEnd != null) {
                guardB = (guardA + 81) % 128
                keyEnd.toCharArray()
            } else {
                null
            }
            val keyChars: CharArray? = if (key != null) {
                val keyCounter = guardB + 109
                guardA = keyCounter % 128
                if (keyCounter % 2 != 0) {
                    key.toCharArray()
                    throw NullPointerException()
                }
                key.toCharArray()
            } else {
                null
            }
            val state = Temp()
            // encData needs at least four characters, because copyA is read at value % 4, and key
            // at least three, because copyB[2] is adjusted; a null input fails at these !! checks
            // with NullPointerException.
            val dataLength = dataChars!!.size
            val copyA = CharArray(dataLength)
            val keyLength = keyChars!!.size
            val copyB = CharArray(keyLength)
            System.arraycopy(dataChars, 0, copyA, 0, dataLength)
            System.arraycopy(keyChars, 0, copyB, 0, keyLength)
            // Before the loop, the first data character is XORed with mixKey and the third key
            // character is shifted by shift, so callers with different shift and mixKey get
            // different output from the same strings.
            copyA[0] = (copyA[0].code xor mixKey.code).toChar()
            copyB[2] = (copyB[2].code + shift).toChar()
            val textLength = textChars!!.size
            val result = CharArray(textLength)
            state.value = 0
            // The loop runs once per keyEnd character, and state carries the loop index into each
            // reflective call.
            while (state.value < textLength) {
                guardA = (guardB + 47) % 128
                val firstIndex = try {
                    // Each helper is looked up once, stored in methodCache under a fixed integer
                    // key and reused on later iterations and later calls.
                    var method = ReflectionCache.methodCache[1701627852]
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(
                            27 - Drawable.resolveOpacity(0, 0),
                            Color.rgb(0, 0, 0) + 16779228,
                            ((android.os.Process.myPid() shr 22) + 33769).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero.toShort(), zero, name)
                        method = loaded.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methodCache[1701627852] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a thrown exception in InvocationTargetException;
                    // rethrowing its cause surfaces the helper's own exception, falling back to
                    // the wrapper when there is no cause.
                    throw e.cause ?: e
                }
                val secondIndex = try {
                    var method = ReflectionCache.methodCache[1686150497]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val minVolume = AudioTrack.getMinVolume()
                        val loaded = ReflectionCache.loadClass(
                            56 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1092,
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val size = keyBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, size.toShort(), (size - 4).toByte(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methodCache[1686150497] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // copyA is read cyclically; with value 5 this reads copyA[1].
                val product = copyA[state.value % 4].code * 32718
                val current = copyB[firstIndex]
                // The third helper gets the state, the product and the key character, and its
                // return value is discarded.
                try {
                    var method = ReflectionCache.methodCache[1798546916]
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(
                            28 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            2522 - TextUtils.indexOf("", ""),
                            (5643 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), one.toShort(), (one - 1).toByte(), name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[1798546916] = method
                    }
                    (method as Method).invoke(null, state, product, current.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = copyA[secondIndex].code * 32718
                val next = copyB[firstIndex]
                val mixedChar = try {
                    var method = ReflectionCache.methodCache[44862285]
                    if (method == null) {
                        val touchSlopOffset = 27 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val loaded = ReflectionCache.loadClass(
                            touchSlopOffset,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2439,
                            TextUtils.indexOf("", "", 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val two = (zero + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), two.toShort(), (two - 2).toByte(), name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[44862285] = method
                    }
                    (method as Method).invoke(null, secondProduct, next.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing the mixed character and state.mixed back into the working arrays lets
                // later iterations read the updated values.
                copyB[secondIndex] = mixedChar
                copyA[secondIndex] = state.mixed
                val position = state.value
                val textChar = textChars[state.value]
                val mixed = (copyA[secondIndex].code xor textChar.code).toLong() xor
                    (xorKeyLong xor 0xB3507951F789F159uL.toLong())
                // The output character is the keyEnd character XORed with copyA[secondIndex] and
                // the three masked key values; only the low 16 bits survive the final toChar.
                result[position] = ((xorKeyInt.toLong() xor 0xB3507951F789F159uL.toLong()).toInt().toLong() xor
                    mixed xor
                    (xorKeyChar.code.toLong() xor 0xB3507951F789F159uL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.value++
            }
            out[0] = String(result)
        }

        private fun decodeName(s: Int, k: Short, offset: Byte, out: Array<Any?>) {
            // Builds a byte string of length 1 - 2 * offset: the first byte is k + 112, and each
            // later byte adds the next keyBytes entry, read from index 4 - 4 * s onward.
            var cursor = 3 - s * 4
            val doubled = offset * 2
            var current = k + 112
            val bytes = keyBytes
            val buf = ByteArray(1 - doubled)
            // With offset 0 the limit is 0, so one byte, k + 112, is written and the loop returns
            // before keyBytes is read; k 0 gives 112.
            val limit = 0 - doubled
            var idx: Int
            // When keyBytes is null, the starting value is cursor plus limit instead of k + 112.
            if (bytes == null) {
                idx = 0
                current = cursor + limit
            } else {
                idx = 0
            }
            while (true) {
                cursor++
                buf[idx] = current.toByte()
                if (idx == limit) {
                    // ISO-8859-1 maps each byte to the character with the same code from 0 to 255,
                    // so no byte is lost or replaced.
                    out[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                idx++
                current += bytes!![cursor]
            }
        }
    }
}
