/*
 * Holds a string, also handed to the setAlpha superclass, together with a map, and derives
 * equality, hashing and a text form from both. Most members step two shared companion counters,
 * setZ and indexOfChild, by a fixed amount modulo 128 and throw when the sum has a given parity,
 * so the counter state decides whether a call returns or throws. toString gets its label text from
 * decryptString, which transforms characters in pairs over 16 rounds, using static methods found
 * by reflection through pageUp and cached under integer keys. buildLookupName produces the names
 * for those lookups from decodeTable, which the companion init block fills.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class setTextDirection(private val dispatchDisplayHint: String, private val iAcessoBioSelfie: Map<String, Any>) : setAlpha(dispatchDisplayHint) {

    /**
     * Returns the constructor string after adding 75 to setZ and keeping the remainder modulo 128
     * in indexOfChild; an odd sum throws NullPointerException, so with setZ = 1 the sum is 76 and
     * the call returns.
     */
    override fun getDrawableState(): String {
        val i1 = setZ + 75
        indexOfChild = i1 % 128
        if (i1 % 2 != 0) {
            throw NullPointerException()
        }
        return this.dispatchDisplayHint
    }

    /**
     * Two counter steps must both pass: setZ + 47 must be even, then that remainder plus 99 must
     * be odd. Example: setZ = 1 gives 48, so indexOfChild = 48, then 147 sets setZ to 19, and
     * because 147 is odd the map is returned.
     */
    fun dispatchDisplayHint(): Map<String, Any> {
        val i1 = setZ + 47
        var i2 = i1 % 128
        indexOfChild = i2
        if (i1 % 2 != 0) {
            throw NullPointerException()
        }
        val iAcessoBioSelfie = this.iAcessoBioSelfie
        i2 += 99
        setZ = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
        return iAcessoBioSelfie
    }

    /**
     * Objects compare by getDrawableState() and the map, so a comparison can throw whenever that
     * getter's counter check fails; the identity check runs first and touches neither.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i1 = indexOfChild + 21
            setZ = i1 % 128
            return true
        }
        if (other !is setTextDirection) {
            return false
        }
        if (getDrawableState() != other.getDrawableState()) {
            return false
        }
        // Unequal maps step the counters again, so false is returned only when setZ + 15 is even,
        // that is when setZ is odd; otherwise NullPointerException is thrown.
        if (this.iAcessoBioSelfie != other.iAcessoBioSelfie) {
            val current = setZ
            val i1 = current + 79
            indexOfChild = i1 % 128
            val i3 = current + 15
            indexOfChild = i3 % 128
            if (i3 % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i1 = setZ + 123
        indexOfChild = i1 % 128
        // Combines the same two values that equals compares, using the usual multiplier of 31, so
        // objects that compare equal produce the same hash.
        val result = getDrawableState().hashCode() * 31 + this.iAcessoBioSelfie.hashCode()
        val i4 = indexOfChild + 57
        setZ = i4 % 128
        return result
    }

    override fun toString(): String {
        // View.resolveSize(0, 0) returns 0 for an unspecified measure spec, so the first label is
        // requested with length 21; TextUtils.indexOf("", "") is 0, giving length 9 for the
        // second.
        val i1 = View.resolveSize(0, 0) + 21
        val os = arrayOfNulls<Any>(1)
        decryptString("", i1, os)
        val s = (os[0] as String).intern()
        val drawableState = getDrawableState()
        val i2 = TextUtils.indexOf("", "") + 9
        val os1 = arrayOfNulls<Any>(1)
        decryptString("", i2, os1)
        val s1 = s + drawableState + (os1[0] as String).intern() + this.iAcessoBioSelfie + ""
        val i3 = setZ + 123
        indexOfChild = i3 % 128
        // The text is built before this check, but the caller only receives it when setZ + 123 is
        // even.
        if (i3 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return s1
    }

    companion object {
        /**
         * Read only by buildLookupName; assigned together with seed by initDecodeTable.
         */
        private var decodeTable: ByteArray? = null
        private var seed: Int = 0

        /**
         * Companion initializers run in declaration order, so this call comes after the declared
         * defaults of decodeTable and seed and is not overwritten by them.
         */
        init {
            initDecodeTable()
        }

        private var decodeParity: Int = 0
        private var decodeCounter: Int = 1
        /**
         * Shared by every instance; each step keeps a remainder modulo 128, so the parity checks
         * depend on the order and number of earlier calls.
         */
        private var indexOfChild: Int = 0
        private var setZ: Int = 1
        /**
         * These four chars enter the round mixing in decryptString as key values.
         */
        private var getDrawableState: Char = '\ucd33'
        private var setY: Char = '\u7abf'
        private var setX: Char = '\ue180'
        private var setMaxEms: Char = '\ufbb3'

        // Decodes pairs of chars with 16 rounds each; every round step is resolved reflectively.
        private fun decryptString(s: String?, i: Int, os: Array<Any?>) {
            // When s is null, chars stays null and the !! below throws NullPointerException.
            val chars: CharArray? = if (s != null) {
                val i2 = decodeCounter + 45
                decodeParity = i2 % 128
                s.toCharArray()
            } else {
                null
            }
            val cs = chars!!
            // feature carries the pair index in its getDrawableState field. This loop never
            // increments it directly; the index changes only through the reflective call at the
            // end of each pair, which receives feature as both arguments.
            val feature = supportRequestWindowFeature()
            val cs1 = CharArray(cs.size)
            feature.getDrawableState = 0
            val cs2 = CharArray(2)
            while (feature.getDrawableState < cs.size) {
                val i2 = decodeCounter + 15
                decodeParity = i2 % 128
                // Round value that starts at 58224 and falls by 40503 after each round: 17721
                // after the first, then -22782.
                var i4 = 58224
                if (i2 % 2 != 0) {
                    cs2[0] = cs[feature.getDrawableState]
                    cs2[0] = cs[feature.getDrawableState - 1]
                } else {
                    cs2[0] = cs[feature.getDrawableState]
                    cs2[1] = cs[feature.getDrawableState + 1]
                }
                var i5 = 0
                while (i5 < 16) {
                    val c = cs2[1]
                    val c1 = cs2[0]
                    // Each round first mixes cs2[0] with the round value and setX to replace
                    // cs2[1], then mixes the new cs2[1] with setY to replace cs2[0]. The reflected
                    // method receives the char, the mix, the value shifted right by 5, and a key
                    // char, all as ints.
                    val i6 = (c1.code + i4) xor ((c1.code shl 4) + (setX.code.toLong() xor -0x033DA4CD004EC6FBL).toInt().toChar().code)
                    val i7 = c1.code ushr 5
                    val charValue: Char = try {
                        val os1 = arrayOf<Any?>(c.code, i6, i7, setMaxEms.code)
                        // Both half-rounds use cache key 622510083, so the class and method are
                        // resolved once and every later round reuses them.
                        var method = pageUp.getVerticalScrollbarTrackDrawable.get(622510083)
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val i8 = 44 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                            val i9 = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 517
                            val minVolume = AudioTrack.getMinVolume()
                            val c2 = pageUp.setX(i8, i9,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            buildLookupName(b.toInt(), b1.toInt(), (b1 + 1).toShort(), os2)
                            method = c2.getMethod(os2[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            pageUp.getVerticalScrollbarTrackDrawable.put(622510083, method)
                        }
                        (method as Method).invoke(null, *os1) as Char
                    } catch (th: Throwable) {
                        // Reflection wraps failures from the invoked method; rethrowing the cause
                        // passes that method's own exception to the caller.
                        throw th.cause ?: th
                    }
                    cs2[1] = charValue
                    val c2 = cs2[0]
                    val i8 = (charValue.code + i4) xor ((charValue.code shl 4) + (setY.code.toLong() xor -0x033DA4CD004EC6FBL).toInt().toChar().code)
                    val i9 = charValue.code ushr 5
                    val charValue1: Char = try {
                        val os1 = arrayOf<Any?>(c2.code, i8, i9, getDrawableState.code)
                        var method = pageUp.getVerticalScrollbarTrackDrawable.get(622510083)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val c3 = pageUp.setX((if (complexToFloat > 0.0f) 1
                                    else if (complexToFloat == 0.0f) 0 else -1) + 44,
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 517,
                                    TextUtils.getCapsMode("", 0, 0).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            buildLookupName(b.toInt(), b1.toInt(), (b1 + 1).toShort(), os2)
                            method = c3.getMethod(os2[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            pageUp.getVerticalScrollbarTrackDrawable.put(622510083, method)
                        }
                        (method as Method).invoke(null, *os1) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    cs2[0] = charValue1
                    i4 -= 40503
                    i5++
                }
                // The finished pair goes into the output at the same index it was read from.
                cs1[feature.getDrawableState] = cs2[0]
                cs1[feature.getDrawableState + 1] = cs2[1]
                try {
                    val os1 = arrayOf<Any?>(feature, feature)
                    // Cache key 1070087820 stores the two-argument method that is handed feature
                    // at the end of each pair.
                    var method = pageUp.getVerticalScrollbarTrackDrawable.get(1070087820)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val c = pageUp.setX(29
                                - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                (ViewConfiguration.getTouchSlop() shr 8) + 2852,
                                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 25905).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any>(1)
                        buildLookupName(b.toInt(), b1.toInt(), b1.toShort(), os2)
                        method = c.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                        pageUp.getVerticalScrollbarTrackDrawable.put(1070087820, method)
                    }
                    (method as Method).invoke(null, *os1)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                val i6 = decodeCounter + 117
                decodeParity = i6 % 128
            }
            // Only the first i chars are kept, so i must not exceed the input length or the String
            // constructor throws.
            os[0] = String(cs1, 0, i)
        }

        /**
         * Fills a byte array of i1 * 3 + 1 entries. The first byte is 100 - s, and each later byte
         * subtracts the next decodeTable entry, reading from index i * 4 + 4. With i1 = 0, as in
         * every call here, the loop stores one byte and returns without reading the table: s = 1
         * gives 99 and s = 0 gives 100.
         */
        private fun buildLookupName(i: Int, i1: Int, s: Short, os: Array<Any?>) {
            val bs = decodeTable
            var i2 = i * 4 + 4
            val i3 = i1 * 3
            var i4 = 100 - s
            val bArr = ByteArray(i3 + 1)
            val index: Int
            // With no table, the first value comes from the offset i2 - i3 instead of s, and the
            // read position moves one entry further.
            if (bs == null) {
                index = 0
                i4 = i2 + -i3
                i2++
            } else {
                index = 0
            }
            var i5 = index
            while (true) {
                bArr[i5] = i4.toByte()
                if (i5 == i3) {
                    // This String constructor uses 0 as the high byte, so each byte maps to one
                    // char from 0 to 255.
                    os[0] = java.lang.String(bArr, 0) as String
                    return
                }
                i5++
                i4 += -bs!![i2]
                i2++
            }
        }

        /**
         * Sets decodeTable to an empty array and seed to 220; it is run from the companion init
         * block before any lookup name is built.
         */
        internal fun initDecodeTable() {
            decodeTable = byteArrayOf()
            seed = 220
        }
    }
}
