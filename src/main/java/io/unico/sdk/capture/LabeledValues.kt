/*
 * LabeledValues holds a text string and a map of values, exposes them through getters, and defines
 * equality, hashing and a string form over the pair. toString builds its prefix and separator text
 * with decryptString. decryptString maps a companion char table and keyChar through a method found
 * by reflection, decodes the input two chars at a time by row and column lookups in that table,
 * and then XORs every char with 0x359a. The reflected methods come from DynamicLoader and are
 * cached in DynamicLoader.methodCache under fixed integer keys, and their names are built by
 * decodeString. The companion counters are shared by all instances and are rewritten by nearly
 * every member, so results that depend on their parity depend on the order of earlier calls.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The constructor keeps both values as given; the text and values getters return these same
 * references.
 */
class LabeledValues(private val rawText: String, private val rawValues: Map<String, Any>) {

    companion object {
        private val keyBytes: ByteArray? = ByteArray(0)
        private val keyOffset: Int = 63
        /**
         * sequenceA and sequenceB are reduced with % 128 on every write, so they stay in 0..127;
         * decryptString writes both and reads the parity of sequenceA to choose a branch for odd
         * lengths.
         */
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1
        /**
         * flagX and flagZ are written by the getters, equals, hashCode and toString; text, values
         * and hashCode branch on whether flagX plus a constant is even.
         */
        private var flagX: Int = 0
        private var flagZ: Int = 1
        /**
         * decryptString maps each char of this table through a reflected method before using it as
         * the lookup grid; while the table is empty that loop runs zero times.
         */
        private var cipherText: CharArray = CharArray(0)
        /**
         * keyChar is passed through the same reflected method as the table chars, and the code of
         * the result becomes keyCode, the grid row width used in every index below.
         */
        private var keyChar: Char = '\ue9a6'

        // Decodes an obfuscated string with a pair-substitution table; the result is stored in resultHolder[0].
        private fun decryptString(length: Int, input: String?, shift: Byte, resultHolder: Array<Any?>) {
            // chars is null when input is null; the chars!! reads below then throw a
            // NullPointerException as soon as any char has to be decoded.
            val chars = input?.toCharArray()
            val state = DecryptState()
            var table: CharArray = cipherText
            if (table != null) {
                val tableSize = table.size
                val next = CharArray(tableSize)
                // The mapped chars go into a fresh array that replaces the local table only, so
                // cipherText itself is never changed.
                for (position in 0 until tableSize) {
                    val step = sequenceB + 85
                    sequenceA = step % 128
                    val current = table[position]
                    val mapped = try {
                        val args = arrayOf<Any?>(current.code)
                        // The key 2012443835 is also used at the keyChar lookup, so whichever
                        // lookup runs first stores the method and the other reuses it; the
                        // loadClass arguments only matter on that first miss.
                        var method = DynamicLoader.methodCache.get(2012443835)
                        if (method == null) {
                            val clazz = DynamicLoader.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 29,
                                ((Process.getThreadPriority(0) + 20) shr 6) + 3000,
                                (-1 - MotionEvent.axisFromString("")).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeString(zero.toShort(), zero.toShort(), zero, nameHolder)
                            method = clazz.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            DynamicLoader.methodCache.put(2012443835, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwrapping the cause makes an InvocationTargetException surface as the
                        // invoked method's own exception.
                        throw e.cause ?: e
                    }
                    next[position] = mapped
                }
                table = next
            }
            val key2 = keyChar
            val charValue = try {
                val args = arrayOf<Any?>(key2.code)
                var method = DynamicLoader.methodCache.get(2012443835)
                if (method == null) {
                    val clazz = DynamicLoader.loadClass(
                        29 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        2999 - TextUtils.lastIndexOf("", '0', 0),
                        (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeString(zero.toShort(), zero.toShort(), zero, nameHolder)
                    method = clazz.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                    DynamicLoader.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyCode = charValue.code
            val out = CharArray(length)
            val pairLength: Int
            // An odd length leaves one char without a partner, so it is decoded alone and
            // pairLength covers only the even prefix.
            if (length % 2 != 0) {
                val step = sequenceA + 35
                sequenceB = step % 128
                if (step % 2 == 0) {
                    pairLength = length + 106
                    out[pairLength] = (chars!![pairLength].code * shift).toChar()
                } else {
                    // For example, a length of 5 gives pairLength 4, and out[4] becomes chars[4]
                    // minus shift.
                    pairLength = length - 1
                    out[pairLength] = (chars!![pairLength].code - shift).toChar()
                }
            } else {
                pairLength = length
            }
            // Pairs are decoded only when at least two chars remain; a length of 0 or 1 skips
            // straight to the XOR pass.
            if (pairLength > 1) {
                val step = sequenceA + 89
                sequenceB = step % 128
                state.index = 0
                // state.index moves by 2 at the end of each pass, so every iteration reads chars
                // at index and index + 1.
                while (state.index < pairLength) {
                    val loopStep = sequenceA + 63
                    sequenceB = loopStep % 128
                    state.first = chars!![state.index]
                    state.second = chars[state.index + 1]
                    // Two equal chars are not looked up in the table; each is only lowered by
                    // shift.
                    if (state.first == state.second) {
                        out[state.index] = (state.first.code - shift).toChar()
                        out[state.index + 1] = (state.second.code - shift).toChar()
                    } else {
                        // state is passed to the reflected method alongside keyCode; the branches
                        // below read state's row and column fields after this call.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, keyCode, state, state, keyCode, state,
                                state, keyCode, state, state, keyCode, state
                            )
                            var method = DynamicLoader.methodCache.get(-1628500186)
                            if (method == null) {
                                val classArgA = View.resolveSize(0, 0) + 29
                                val classArgB = KeyEvent.getDeadChar(0, 0) + 3113
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val clazz = DynamicLoader.loadClass(
                                    classArgA,
                                    classArgB,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 26765).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeString(zero.toShort(), zero.toShort(), (zero.toInt() or 0x38).toByte(), nameHolder)
                                method = clazz.getMethod(
                                    nameHolder[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                DynamicLoader.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // There are three cases: the same column takes its first index from
                        // another reflected method, the same row moves each column one step left,
                        // and anything else swaps the two columns.
                        if (column == state.colB) {
                            val columnStep = sequenceB + 43
                            sequenceA = columnStep % 128
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, keyCode, keyCode, state, state,
                                    keyCode, keyCode, state, keyCode, state
                                )
                                var method = DynamicLoader.methodCache.get(649808315)
                                if (method == null) {
                                    val clazz = DynamicLoader.loadClass(
                                        ExpandableListView.getPackedPositionType(0L) + 27,
                                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 2633,
                                        (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    decodeString(zero.toShort(), zero.toShort(), (zero.toInt() or 0x33).toByte(), nameHolder)
                                    method = clazz.getMethod(
                                        nameHolder[0] as String,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    DynamicLoader.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The second char is read at rowB and colB as they stand after the
                            // call.
                            val secondIndex = state.rowB * keyCode + state.colB
                            out[state.index] = table[firstIndex]
                            out[state.index + 1] = table[secondIndex]
                        } else if (state.rowA == state.rowB) {
                            // Adding keyCode - 1 before % keyCode moves one column left and wraps;
                            // with keyCode 5, column 3 becomes 2 and column 0 becomes 4.
                            state.colA = (state.colA + keyCode - 1) % keyCode
                            state.colB = (state.colB + keyCode - 1) % keyCode
                            val firstIndex = state.rowA * keyCode + state.colA
                            val secondIndex = state.rowB * keyCode + state.colB
                            out[state.index] = table[firstIndex]
                            out[state.index + 1] = table[secondIndex]
                        } else {
                            // Each char takes its own row with the other char's column; with
                            // keyCode 5, rowA 1, colA 0, rowB 2 and colB 3, the indices are 8 and
                            // 10.
                            val firstIndex = state.rowA * keyCode + state.colB
                            val secondIndex = state.rowB * keyCode + state.colA
                            out[state.index] = table[firstIndex]
                            out[state.index + 1] = table[secondIndex]
                        }
                    }
                    state.index += 2
                    val endStep = sequenceB + 89
                    sequenceA = endStep % 128
                }
            }
            // The XOR runs over all length positions, so it also covers the odd trailing char and
            // equal pairs.
            for (position in 0 until length) {
                out[position] = (out[position].code xor 0x359a).toChar()
            }
            resultHolder[0] = String(out)
        }

        // Builds a reflected method name from keyBytes; the result is stored in resultHolder[0].
        private fun decodeString(offsetSeed: Short, lengthSeed: Short, valueSeed: Byte, resultHolder: Array<Any?>) {
            val source = keyBytes
            var value = 122 - valueSeed
            // sourceIndex is raised before each read, so the first byte read is at 4 - 2 *
            // offsetSeed.
            var sourceIndex = 3 - offsetSeed * 2
            // With lengthSeed 0, size is 1, so the loop stores a single byte of 122 - valueSeed
            // and returns without reading source.
            val size = 1 - lengthSeed * 3
            val nameBytes = ByteArray(size)
            var position = 0
            if (source == null) {
                value += -size
            }
            // Each pass stores the current value and then subtracts the next source byte to get
            // the following one, so every output byte depends on all the bytes before it.
            while (true) {
                val nextPosition = position + 1
                nameBytes[position] = value.toByte()
                sourceIndex++
                if (nextPosition == size) {
                    // each byte becomes one char with a zero high byte
                    resultHolder[0] = String(nameBytes, Charsets.ISO_8859_1)
                    return
                }
                value += -source!![sourceIndex]
                position = nextPosition
            }
        }
    }

    val text: String
        get() {
            // Reading text updates flagZ from flagX, which shifts the parity that later members
            // see.
            val step = flagX + 29
            flagZ = step % 128
            val textt = rawText
            if (step % 2 == 0) {
                94 / 0
            }
            return textt
        }

    val values: Map<String, Any>
        get() {
            // Reading values updates both flagZ and flagX, so two calls in a row can take
            // different branches.
            val step = flagX + 57
            var counter = step % 128
            flagZ = counter
            val map: Map<String, Any>
            if (step % 2 == 0) {
                map = rawValues
                13 / 0
            } else {
                map = rawValues
            }
            counter += 89
            flagX = counter % 128
            return map
        }

    override fun equals(other: Any?): Boolean {
        var flagValue: Boolean = true
        // The identity check returns true before any counters are touched.
        if (this === other) {
            return true
        }
        if (other !is LabeledValues) {
            return false
        }
        if (rawText != other.rawText) {
            var counter = flagX
            val step = counter + 55
            flagZ = step % 128
            flagValue = if (step % 2 != 0) false else flagValue
            counter += 89
            flagZ = counter % 128
            return flagValue
        }
        // Map equality compares entries by content, so two maps with the same pairs are equal even
        // when their types differ.
        if (rawValues != other.rawValues) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The formula used depends on the parity of flagX + 61, so the shared counter takes part
        // in choosing it.
        val step = flagX + 61
        flagZ = step % 128
        var hash = rawText.hashCode()
        return if (step % 2 == 0) {
            hash -= 63
            hash % rawValues.hashCode()
        } else {
            // For example, a text hash of 2 and a values hash of 5 give 2 * 31 + 5 = 67.
            hash * 31 + rawValues.hashCode()
        }
    }

    override fun toString(): String {
        // The sign of the elapsed time, which is -1, 0 or 1, moves the prefix length by one around
        // 12.
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val prefixLength = 12 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
        val prefixShift = (TextUtils.getCapsMode("", 0, 0) + 69).toByte()
        val prefixHolder = arrayOfNulls<Any>(1)
        decryptString(prefixLength, "", prefixShift, prefixHolder)
        // intern returns the pooled copy, so equal decoded prefixes share one String instance.
        val prefix = (prefixHolder[0] as String).intern()
        // The tap timeout shifted right by 16 is added to 8 to get the separator length passed to
        // decryptString.
        val separatorLength = (ViewConfiguration.getTapTimeout() shr 16) + 8
        val separatorShift = (KeyEvent.getDeadChar(0, 0) + 6).toByte()
        val separatorHolder = arrayOfNulls<Any>(1)
        decryptString(separatorLength, "", separatorShift, separatorHolder)
        // The map is appended through its own toString, so the output lists its entries in the
        // map's iteration order.
        val result = prefix + rawText + (separatorHolder[0] as String).intern() + rawValues + ""
        val step = flagX + 113
        flagZ = step % 128
        return result
    }
}
