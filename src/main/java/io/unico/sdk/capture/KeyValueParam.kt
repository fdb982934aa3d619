/*
 * Holds one key and one value, turns them into a two-entry map whose entry names are produced at
 * run time by decodeString, compares and hashes by both fields, and prints them between a decoded
 * prefix and a decoded separator. All methods read and advance the companion counters, and since
 * these live in the companion they are shared by every instance. decodeString maps the alphabet
 * and the grid key through reflectively resolved helpers, walks the input two chars at a time
 * under one of three pair rules, then XORs every output char with one fixed mask. decodeName
 * builds the method names used for those reflective lookups from nameBytes. The companion init
 * runs before any of this on first use, so the tables and counters are set before decodeString
 * reads them.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both properties are non-null types, so equals, hashCode and toString use them without null
 * checks.
 */
class KeyValueParam(
    private val key: String,
    private val value: Any
) {

    /**
     * The result comes from mapOf, so if the two decoded names were equal the value pair would
     * replace the key pair and the map would hold one entry.
     */
    fun getParams(): Map<String, Any> {
        // Reducing modulo 128 keeps callCounter in 0..127 while callParity is non-negative; with
        // callParity at its initial 1 this gives 38.
        val entryCounter = callParity + 37
        callCounter = entryCounter % 128
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        // The sign of the packed position becomes -1, 0 or 1, so the decoded key name is 4, 5 or 6
        // chars long.
        val keyLength = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 5
        // Narrowing to Byte wraps any result above 127 into the negative range before it is used
        // as a shift.
        val keyShift = (91 - TextUtils.getOffsetBefore("", 0)).toByte()
        val keyOut = arrayOfNulls<Any>(1)
        // decodeString returns its text only through keyOut[0], and the cast on the next line
        // depends on that slot being filled.
        decodeString(keyLength, "", keyShift, keyOut)
        // intern() returns the pooled instance, so equal decoded names share one String object.
        val keyPair = (keyOut[0] as String).intern() to key
        // Shifting right by 16 drops the low 16 bits of the velocity, so any velocity below 65536
        // leaves the length at 5.
        val valueLength = 5 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val valueShift = (37 - TextUtils.getOffsetBefore("", 0)).toByte()
        val valueOut = arrayOfNulls<Any>(1)
        decodeString(valueLength, "", valueShift, valueOut)
        val valuePair = (valueOut[0] as String).intern() to value
        val map = mapOf<String, Any>(keyPair, valuePair)
        // callCounter is advanced a second time on the way out, again kept below 128.
        val exitCounter = callParity + 9
        callCounter = exitCounter % 128
        if (exitCounter % 2 != 0) {
            val failure = 74 / 0
        }
        return map
    }

    /**
     * Checks run in order: identity, then type, then key, then value, and the first mismatch
     * returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyValueParam) {
            val counter = callParity + 91
            val updated = counter % 128
            callCounter = updated
            // callParity is fed from the freshly stored callCounter, so the two counters advance
            // in turn.
            callParity = (updated + 17) % 128
            return false
        }

        if (key != other.key) {
            val current = callCounter
            callParity = (current + 77) % 128
            callParity = (current + 21) % 128
            return false
        }
        // value is compared through its own equals, so equality of values is whatever their type
        // defines.
        if (value != other.value) return false

        return true
    }

    /**
     * Which combining formula is used depends on the parity of callParity plus 123, that is, on
     * the shared counter state rather than on this object.
     */
    override fun hashCode(): Int {
        val counter = callParity + 123
        callCounter = counter % 128
        val keyHash = key.hashCode()
        // In the even case this is the usual pair hash, key hash times 31 plus value hash; key
        // hash 2 and value hash 5 give 67.
        return if (counter % 2 != 0) keyHash * 99 shr value.hashCode() else keyHash * 31 + value.hashCode()
    }

    override fun toString(): String {
        // indexOf finds no '0' in empty text and returns -1, so the prefix length is 15.
        val prefixLength = TextUtils.indexOf("", '0') + 16
        val prefixShift = (116 - KeyEvent.keyCodeFromString("")).toByte()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(prefixLength, "", prefixShift, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val key = this.key
        val timeout = ViewConfiguration.getZoomControlsTimeout()
        // The sign of the zoom timeout maps to -1, 0 or 1, so the separator is 6, 7 or 8 chars
        // long.
        val separatorLength = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 7
        val separatorShift = (51 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toByte()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(separatorLength, "", separatorShift, separatorOut)
        // value is rendered through its own toString; the trailing empty string adds no
        // characters.
        val text = prefix + key + (separatorOut[0] as String).intern() + value + ""
        val counter = callCounter + 65
        callParity = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }

    companion object {
        /**
         * Byte table read by decodeName whenever it is not null.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0

        // Control-flow counters
        private var decodeCounter: Int = 0
        /**
         * decodeCounter and decodeParity are advanced only by decodeString.
         */
        private var decodeParity: Int = 1
        private var callCounter: Int = 0
        private var callParity: Int = 1

        /**
         * Source table for the character grid; decodeString maps it into a local copy on each call
         * and never writes the copy back here.
         */
        private var alphabet: CharArray? = null
        /**
         * Passed through the same helper as the alphabet to produce the grid width.
         */
        private var gridKey: Char = '\u0000'

        /**
         * Kotlin runs this once, when the companion is first used, so every later call sees these
         * values.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeParity = 1
            callCounter = 0
            callParity = 1
            alphabet = charArrayOf()
            gridKey = '\ue9a6'
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 203
        }

        // Pairwise substitution over a grid built from the alphabet; helper methods are resolved reflectively and cached by id.
        private fun decodeString(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
            // chars is null for null input; every read uses !!, so null fails only once length is
            // at least 1.
            val chars = encoded?.toCharArray()
            val state = PairCipherState()
            var table = alphabet
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                // Each alphabet char is mapped through the helper cached under 2012443835, and the
                // results fill a fresh array of the same size.
                for (index in 0 until size) {
                    val original = table[index]
                    val mappedChar = try {
                        // The method is resolved and stored only on a cache miss, so the class
                        // load and name decoding happen once per id.
                        var method = DynamicLoader.methodCache.get(2012443835)
                        if (method == null) {
                            val owner = DynamicLoader.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 29,
                                TextUtils.indexOf("", '0', 0) + 3001,
                                (android.os.Process.getGidForName("") + 1).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), (zero.toInt() or 0x38).toByte().toInt(), zero.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            DynamicLoader.methodCache.put(2012443835, method)
                        }
                        (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps a helper's exception in InvocationTargetException;
                        // rethrowing the cause passes the helper's own exception to the caller.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            val widthKey = gridKey
            // The same helper converts gridKey, and width.code is the row length in every
            // row*width+column index below.
            val width = try {
                var method = DynamicLoader.methodCache.get(2012443835)
                if (method == null) {
                    val owner = DynamicLoader.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 30,
                        TextUtils.getCapsMode("", 0, 0) + 3000,
                        TextUtils.indexOf("", "", 0, 0).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), (zero.toInt() or 0x38).toByte().toInt(), zero.toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    DynamicLoader.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, widthKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairLength: Int
            // For an odd length the last char is decoded alone by subtracting shift, and only the
            // first length-1 chars go through the pair rules; length 5 gives pairLength 4 and
            // result[4]=chars[4]-shift.
            if (length % 2 != 0) {
                val oddCounter = decodeParity + 111
                decodeCounter = oddCounter % 128
                pairLength = length - 1
                result[pairLength] = chars!![pairLength] - shift.toInt()
            } else {
                pairLength = length
            }
            // pairLength is even here, so this means at least one full pair exists.
            if (pairLength > 1) {
                state.position = 0
                while (state.position < pairLength) {
                    state.firstChar = chars!![state.position]
                    state.secondChar = chars[state.position + 1]
                    // Two equal chars skip the grid and are each shifted back by shift.
                    if (state.firstChar == state.secondChar) {
                        result[state.position] = state.firstChar - shift.toInt()
                        result[state.position + 1] = state.secondChar - shift.toInt()
                    } else {
                        // state fills every object slot and width every int slot; the row and
                        // column fields read below are not set anywhere else in this method.
                        val pairMatch = try {
                            var method = DynamicLoader.methodCache.get(-1628500186)
                            if (method == null) {
                                val owner = DynamicLoader.loadClass(
                                    KeyEvent.getModifierMetaStateMask().toByte() + 30,
                                    3113 - TextUtils.getTrimmedLength(""),
                                    (View.resolveSizeAndState(0, 0, 0) + 26766).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val same: Byte = zero
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), same.toInt(), same.toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                DynamicLoader.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(
                                null, state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Three cases follow: a helper result equal to secondColumn, both chars in
                        // the same row, or otherwise a swap of columns.
                        if (pairMatch == state.secondColumn) {
                            val firstIndex = try {
                                var method = DynamicLoader.methodCache.get(649808315)
                                if (method == null) {
                                    val owner = DynamicLoader.loadClass(
                                        27 - KeyEvent.keyCodeFromString(""),
                                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2633,
                                        KeyEvent.normalizeMetaState(0).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val five = (zero + 5).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), five.toInt(), (five - 5).toByte().toShort(), nameOut)
                                    method = owner.getMethod(
                                        nameOut[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    DynamicLoader.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(
                                    null, state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The second char keeps its own row and column; only the first index
                            // comes from the helper.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            val rowCounter = decodeParity + 77
                            decodeCounter = rowCounter % 128
                            // Both columns move one place left with wrap-around; with width 5,
                            // column 0 becomes 4 and column 3 becomes 2.
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstIndex = state.firstRow * width.code + state.firstColumn
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else {
                            // The columns are swapped between the two rows; rows 1 and 3 with
                            // columns 2 and 4 at width 5 give indices 9 and 17.
                            val firstIndex = state.firstRow * width.code + state.secondColumn
                            val secondIndex = state.secondRow * width.code + state.firstColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        }
                    }
                    // Each step handles one pair, so position stays even and stops at pairLength.
                    state.position += 2
                }
            }
            val endCounter = decodeCounter + 9
            decodeParity = endCounter % 128
            // The mask is applied after all pair steps, to every char including the odd tail and
            // any equal pairs.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            // out[0] is the only way the text reaches the caller.
            out[0] = String(result)
        }

        /**
         * The buffer holds 1-3*third bytes and the loop stops after writing index -3*third; when
         * third is 0 it writes one byte, returns and never reads nameBytes.
         */
        private fun decodeName(first: Short, second: Int, third: Short, out: Array<Any?>) {
            val tripled = third * 3
            val bytes = nameBytes
            var current = second + 66
            var source = first * 4 + 4
            val buffer = ByteArray(1 - tripled)
            val last = 0 - tripled
            var index: Int
            if (bytes == null) {
                var next = source
                next++
                index = 0
                current = source + last
                source = next
            } else {
                index = 0
            }
            while (true) {
                buffer[index] = current.toByte()
                val following = index + 1
                if (index == last) {
                    // This String constructor takes each byte as the low half of a char with high
                    // byte 0.
                    out[0] = java.lang.String(buffer, 0).toString()
                    return
                }
                // Each later byte is the previous value plus the next table entry.
                val step = bytes!![source]
                source++
                index = following
                current = step + current
            }
        }
    }
}
