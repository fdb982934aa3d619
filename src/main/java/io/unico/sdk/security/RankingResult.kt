/*
 * Holds ten nullable values and exposes them three ways: as a keyed map, as a labelled text form,
 * and through value-based equals and hashCode. Nine of the values are strings and one is a
 * setAppSignature. Every map key and text label is built at run time by one of two private
 * companion decoders, decodeBlocks or decodeChars. Each decoder writes its result into slot 0 of a
 * one-element array, which the caller casts to String and interns. Each public method also steps
 * the shared companion counters unknownState and networkFailedState modulo 128, and these counters
 * are common to all instances.
 */
package io.unico.sdk.security

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

/**
 * Immutable value holder whose constructor arguments are copied once into private read-only
 * fields; nothing here changes them after construction, so equals and hashCode see stable values.
 */
class RankingResult(value1: String?, value2: String?, value3: String?, appSignature: setAppSignature?, value5: String?, value6: String?, value7: String?, value8: String?, value9: String?, value10: String?) {
    private val value1: String? = value1
    private val value2: String? = value2
    private val value3: String? = value3
    /**
     * Unlike the string fields, this one is compared by reference in equals and is read through
     * its UnicoSecuritySDK() call when the map is built.
     */
    private val appSignature: setAppSignature? = appSignature
    private val value5: String? = value5
    private val value6: String? = value6
    private val value7: String? = value7
    private val value8: String? = value8
    private val value9: String? = value9
    private val value10: String? = value10

    /**
     * Builds a ten-entry map in field order, pairing each decoded key with one field. The second
     * argument to each decoder is a constant adjusted by a platform call. For example,
     * View.getDefaultSize(0, 0) returns the size 0 for an unspecified spec, so the length passed
     * for the third key is 6. mapOf keeps insertion order, and if two decoded keys are equal the
     * later pair replaces the earlier one, leaving fewer than ten entries.
     */
    fun getViewModel(): Map<String, Any?> {
        val i = unknownState + 73
        networkFailedState = i % 128
        val out0 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(414049413, 1345834982), TextUtils.indexOf("", "", 0) + 2, out0)
        val pair0 = (out0[0] as String).intern() to value1
        val complexToFloat = TypedValue.complexToFloat(0)
        val out1 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 5 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1), out1)
        val pair1 = (out1[0] as String).intern() to value2
        val out2 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), View.getDefaultSize(0, 0) + 6, out2)
        val pair2 = (out2[0] as String).intern() to value3
        val out3 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(1431724296, -99256979), Gravity.getAbsoluteGravity(0, 0) + 2, out3)
        val key3 = (out3[0] as String).intern()
        // Copied into a local so the null check smart-casts. A null appSignature maps to a null
        // value instead of calling UnicoSecuritySDK().
        val appSignature = this.appSignature
        val signatureValue: String?
        if (appSignature != null) {
            val i6 = unknownState + 47
            networkFailedState = i6 % 128
            signatureValue = appSignature.UnicoSecuritySDK()
            // The outcome here depends on the parity of the counter sum computed just above, not
            // on the field values.
            if (i6 % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        } else {
            signatureValue = null
        }
        val pair3 = key3 to signatureValue
        val out4 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(-111313012, -1433371879), TextUtils.getTrimmedLength("") + 3, out4)
        val pair4 = (out4[0] as String).intern() to value5
        val out5 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(-646800580, 262375241), (android.os.Process.myPid() shr 22) + 2, out5)
        val pair5 = (out5[0] as String).intern() to value6
        val out6 = arrayOfNulls<Any>(1)
        decodeChars("", 58379 - (ViewConfiguration.getTouchSlop() shr 8), out6)
        val pair6 = (out6[0] as String).intern() to value7
        val minVolume = AudioTrack.getMinVolume()
        val out7 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 13, out7)
        val pair7 = (out7[0] as String).intern() to value8
        val out8 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 20 - ExpandableListView.getPackedPositionChild(0L), out8)
        val pair8 = (out8[0] as String).intern() to value9
        val uptimeMillis = SystemClock.uptimeMillis()
        val out9 = arrayOfNulls<Any>(1)
        decodeChars("", (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 37536, out9)
        val pair9 = (out9[0] as String).intern() to value10
        // The nine string fields go in as they are, so null fields appear as keys with null values
        // rather than being left out.
        val map: Map<String, Any?> = mapOf(pair0, pair1, pair2, pair3, pair4, pair5, pair6, pair7, pair8, pair9)
        val i12 = unknownState + 45
        networkFailedState = i12 % 128
        return map
    }


    /**
     * Returns true at once for the same instance and false for any non-RankingResult. Otherwise it
     * compares the fields in declaration order and stops at the first difference. The string
     * fields use structural equality, while appSignature uses reference identity, so two results
     * with distinct but equal signature objects compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is RankingResult) {
                return false
            }
            if (value1 != other.value1) {
                val i = unknownState + 63
                networkFailedState = i % 128
                // When value1 differs, the result of this branch is chosen by the parity of the
                // counter sum, not by the data.
                if (i % 2 != 0) {
                    return false
                }
                throw NullPointerException()
            }
            if (value2 != other.value2) {
                val i = unknownState + 95
                val i1 = i % 128
                networkFailedState = i1
                val i3 = i1 + 19
                unknownState = i3 % 128
                if (i3 % 2 == 0) {
                    return false
                }
                throw NullPointerException()
            }
            if (value3 != other.value3) {
                val i = unknownState + 57
                networkFailedState = i % 128
                return false
            }
            if (appSignature !== other.appSignature) {
                val i = unknownState + 31
                networkFailedState = i % 128
                return false
            }
            if (value5 != other.value5) {
                return false
            }
            // For value6 and value8 the returned Boolean is taken from the parity of a counter
            // sum, so a mismatch there does not by itself fix the result.
            if (value6 != other.value6) {
                val i = unknownState + 85
                var i1 = i % 128
                networkFailedState = i1
                val result = i % 2 == 0
                i1 += 119
                unknownState = i1 % 128
                return result
            }
            if (value7 != other.value7) {
                val i = unknownState + 7
                networkFailedState = i % 128
                return false
            }
            if (value8 != other.value8) {
                val i = networkFailedState + 49
                unknownState = i % 128
                return i % 2 != 0
            }
            if (value9 != other.value9) {
                return false
            }
            if (value10 != other.value10) {
                val i = networkFailedState + 3
                unknownState = i % 128
                return false
            }
        }
        return true
    }

    /**
     * Combines the ten field hashes with the usual multiply-by-31 scheme, and most null fields
     * contribute 0. Worked example: if value1 is "a" (hash 97) and every other field adds 0, the
     * result is 97 multiplied by 31 nine times, with Int overflow wrapping as usual.
     */
    override fun hashCode(): Int {
        val i = networkFailedState + 37
        unknownState = i % 128
        // Before any field is hashed, the parity of the counter sum decides whether the method
        // continues.
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        var result = value1?.hashCode() ?: 0
        val value2 = this.value2
        val hash2: Int
        if (value2 != null) {
            hash2 = value2.hashCode()
        } else {
            val i5 = networkFailedState + 5
            unknownState = i5 % 128
            // A null value2 contributes 0 or 1 depending on the counter sum, while the other null
            // fields contribute 0.
            hash2 = if (i5 % 2 != 0) 1 else 0
        }
        result = 31 * result + hash2
        val value3 = this.value3
        val hash3: Int
        if (value3 == null) {
            val i7 = networkFailedState + 41
            unknownState = i7 % 128
            hash3 = 0
        } else {
            hash3 = value3.hashCode()
        }
        result = 31 * result + hash3
        val appSignature = this.appSignature
        val hash4: Int
        if (appSignature == null) {
            val i9 = networkFailedState + 107
            unknownState = i9 % 128
            hash4 = 0
        } else {
            hash4 = appSignature.hashCode()
        }
        result = 31 * result + hash4
        result = 31 * result + (value5?.hashCode() ?: 0)
        val value6 = this.value6
        val hash6: Int
        if (value6 == null) {
            val i12 = networkFailedState + 97
            unknownState = i12 % 128
            hash6 = 0
        } else {
            hash6 = value6.hashCode()
        }
        result = 31 * result + hash6
        val value7 = this.value7
        val hash7: Int
        if (value7 == null) {
            val i14 = networkFailedState + 45
            unknownState = i14 % 128
            hash7 = 0
        } else {
            hash7 = value7.hashCode()
        }
        result = 31 * result + hash7
        result = 31 * result + (value8?.hashCode() ?: 0)
        result = 31 * result + (value9?.hashCode() ?: 0)
        result = 31 * result + (value10?.hashCode() ?: 0)
        return result
    }

    /**
     * Concatenates ten decoded labels, each followed by its field, in declaration order. Null
     * strings are rendered as "null" by string concatenation. The trailing "" adds nothing.
     */
    override fun toString(): String {
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val out0 = arrayOfNulls<Any>(1)
        decodeChars("", (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 59350, out0)
        val label1 = (out0[0] as String).intern()
        val value1 = this.value1
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val out1 = arrayOfNulls<Any>(1)
        decodeChars("", 54907 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1), out1)
        val label2 = (out1[0] as String).intern()
        val value2 = this.value2
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val out2 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 8, out2)
        val label3 = (out2[0] as String).intern()
        val value3 = this.value3
        val out3 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 4 - TextUtils.indexOf("", '0', 0), out3)
        val label4 = (out3[0] as String).intern()
        // Kotlin's Any?.toString() yields "null" for a null appSignature, so no null check is
        // needed before the call.
        val signatureText = appSignature.toString()
        val out4 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 6 - (ViewConfiguration.getDoubleTapTimeout() shr 16), out4)
        val label5 = (out4[0] as String).intern()
        val value5 = this.value5
        val out5 = arrayOfNulls<Any>(1)
        decodeChars("", TextUtils.lastIndexOf("", '0') + 51582, out5)
        val label6 = (out5[0] as String).intern()
        val value6 = this.value6
        val out6 = arrayOfNulls<Any>(1)
        decodeChars("", 11579 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), out6)
        val label7 = (out6[0] as String).intern()
        val value7 = this.value7
        val out7 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), TextUtils.getOffsetBefore("", 0) + 16, out7)
        val label8 = (out7[0] as String).intern()
        val value8 = this.value8
        val out8 = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), (android.os.Process.myPid() shr 22) + 24, out8)
        val label9 = (out8[0] as String).intern()
        val value9 = this.value9
        val out9 = arrayOfNulls<Any>(1)
        decodeChars("", 53069 - (ViewConfiguration.getKeyRepeatDelay() shr 16), out9)
        val text = label1 + value1 + label2 + value2 + label3 + value3 + label4 + signatureText + label5 + value5 + label6 + value6 + label7 + value7 + label8 + value8 + label9 + value9 + (out9[0] as String).intern() + value10 + ""
        val i10 = networkFailedState + 119
        unknownState = i10 % 128
        // As in hashCode, the counter parity decides whether the finished text is returned.
        if (i10 % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }
    companion object {

        // Decodes a string stored as pairs of ints, run through 16 rounds with the unmasked key table.
        private fun decodeBlocks(encoded: IntArray, length: Int, out: Array<Any?>) {
            val state = io.unico.sdk.security.getViewModel()
            val block = CharArray(4)
            val decoded = CharArray(encoded.size * 2)
            // Unmasks the stored table by XOR with a 64-bit constant and keeps the low 32 bits.
            // The unmasked table is built twice, once as keys and once as source, and the copy
            // length comes from keys.size.
            var keys = unknownResponseKeys
            val keyCount = keys.size
            val unmasked = IntArray(keyCount)
            var index = 0
            while (index < keyCount) {
                val i2 = counterB + 103
                val i3 = i2 % 128
                counterA = i3
                unmasked[index] = (keys[index].toLong() xor 0x55c1e6c018d6b5b2L).toInt()
                index++
                val i5 = i3 + 97
                counterB = i5 % 128
            }
            keys = unmasked
            val roundKeys = IntArray(keys.size)
            var source = unknownResponseKeys
            val i1 = counterA + 39
            counterB = i1 % 128
            val sourceCount = source.size
            val sourceUnmasked = IntArray(sourceCount)
            for (i3 in 0 until sourceCount) {
                sourceUnmasked[i3] = (source[i3].toLong() xor 0x55c1e6c018d6b5b2L).toInt()
            }
            source = sourceUnmasked
            System.arraycopy(source, 0, roundKeys, 0, keys.size)
            state.getSecurityResult = 0
            // state.getSecurityResult is the read index and advances by 2 per pair. The output
            // index is that value times 2, so each pair of ints fills four chars. For example, the
            // pair at index 2 writes decoded[4] to decoded[7].
            while (state.getSecurityResult < encoded.size) {
                // Splits each int into its high and low 16 bits as chars. For example, 0x00410042
                // gives 0x0041 and 0x0042. The halves are then rejoined into two 32-bit words.
                block[0] = (encoded[state.getSecurityResult] shr 16).toChar()
                block[1] = encoded[state.getSecurityResult].toChar()
                block[2] = (encoded[state.getSecurityResult + 1] shr 16).toChar()
                block[3] = encoded[state.getSecurityResult + 1].toChar()
                state.values_2 = (block[0].code shl 16) + block[1].code
                state.UnicoSecuritySDK = (block[2].code shl 16) + block[3].code
                io.unico.sdk.security.getViewModel.getSecurityResult(roundKeys)
                var round = 0
                // Sixteen Feistel rounds. Each round XORs the left word with the next round key,
                // XORs the right word with the getViewModel.getSecurityResult(Int) value of the
                // new left word, and swaps the two words.
                while (round < 16) {
                    state.values_2 = state.values_2 xor roundKeys[round]
                    state.UnicoSecuritySDK = io.unico.sdk.security.getViewModel.getSecurityResult(state.values_2) xor state.UnicoSecuritySDK
                    val swap = state.values_2
                    state.values_2 = state.UnicoSecuritySDK
                    state.UnicoSecuritySDK = swap
                    round++
                    val i2 = counterA + 115
                    counterB = i2 % 128
                }
                // Undoes the last round's swap, then whitens the halves with round keys 16 and 17.
                // Without the swap the two words would come out in reversed order.
                val swap = state.values_2
                state.values_2 = state.UnicoSecuritySDK
                state.UnicoSecuritySDK = swap
                state.UnicoSecuritySDK = state.UnicoSecuritySDK xor roundKeys[16]
                state.values_2 = state.values_2 xor roundKeys[17]
                block[0] = (state.values_2 ushr 16).toChar()
                block[1] = state.values_2.toChar()
                block[2] = (state.UnicoSecuritySDK ushr 16).toChar()
                block[3] = state.UnicoSecuritySDK.toChar()
                io.unico.sdk.security.getViewModel.getSecurityResult(roundKeys)
                decoded[state.getSecurityResult * 2] = block[0]
                decoded[state.getSecurityResult * 2 + 1] = block[1]
                decoded[state.getSecurityResult * 2 + 2] = block[2]
                decoded[state.getSecurityResult * 2 + 3] = block[3]
                state.getSecurityResult += 2
            }
            // Only the first length chars are kept, which drops any padding in the last four-char
            // block.
            out[0] = String(decoded, 0, length)
        }

        // Decodes a string whose characters are mixed with their position and the given key.
        private fun decodeChars(encoded: String, key: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = AppSecResultException()
            state.values = key
            val length = chars.size
            val mixed = LongArray(length)
            state.UnicoSecuritySDK = 0
            while (state.UnicoSecuritySDK < chars.size) {
                val i = counterA + 93
                counterB = i % 128
                val next: Int
                // The counter parity picks between two formulas. The odd branch computes charCode
                // XOR (position × key), then XORs that with the constant and charKey, and advances
                // the position by one.
                if (i % 2 == 0) {
                    val position = state.UnicoSecuritySDK
                    val l = chars[state.UnicoSecuritySDK].code.toLong() * (state.UnicoSecuritySDK.toLong() or state.values.toLong())
                    mixed[position] = -0x4bf7576a939f2ac8L and charKey or l
                    next = state.UnicoSecuritySDK / 1
                } else {
                    val position = state.UnicoSecuritySDK
                    val l = chars[state.UnicoSecuritySDK].code.toLong() xor state.UnicoSecuritySDK.toLong() * state.values
                    mixed[position] = -0x4bf7576a939f2ac8L xor charKey xor l
                    next = state.UnicoSecuritySDK + 1
                }
                state.UnicoSecuritySDK = next
            }
            val result = CharArray(length)
            state.UnicoSecuritySDK = 0
            val i = counterA + 57
            counterB = i % 128
            while (state.UnicoSecuritySDK < chars.size) {
                val i2 = counterA + 17
                counterB = i2 % 128
                val next: Int
                if (i2 % 2 == 0) {
                    // Narrowing to Int and then to Char keeps only the low 16 bits of the 64-bit
                    // mixed value, so the high bits set by the constant have no effect on the
                    // output char.
                    result[state.UnicoSecuritySDK] = mixed[state.UnicoSecuritySDK].toInt().toChar()
                    next = state.UnicoSecuritySDK shr 1
                } else {
                    result[state.UnicoSecuritySDK] = mixed[state.UnicoSecuritySDK].toInt().toChar()
                    next = state.UnicoSecuritySDK + 1
                }
                state.UnicoSecuritySDK = next
            }
            val text = String(result)
            val i2 = counterA + 95
            counterB = i2 % 128
            out[0] = text
        }

        /**
         * 64-bit constant XORed or ANDed into every mixed char in decodeChars; only its low 16
         * bits reach the output.
         */
        private val charKey = -6031975806917565657L
        /**
         * Masked round-key table that decodeBlocks unmasks on every call; because it is a var,
         * replacing it changes all later decoded keys and labels.
         */
        private var unknownResponseKeys = intArrayOf()
        /**
         * counterA and counterB are stepped only by the decoders, and their parity chooses the
         * branch in decodeChars.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * Stepped modulo 128 by the instance methods; their parity decides several results in
         * equals, hashCode and toString, so interleaved calls on any instances affect one another.
         */
        private var unknownState = 0
        private var networkFailedState = 1
    }
}
