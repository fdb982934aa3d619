/*
 * Holds a key and two string values and exposes them through accessors, equality, hashing and a
 * labelled text form. The labels in toString are not stored as text; each is rebuilt at call time
 * by the private decodeString routine in the companion. decodeString maps characters through a
 * grid, handles them in pairs, and then XORs every character. It gets its mapping helpers as
 * static methods found by reflection. Those methods are cached in ReflectionSupport.methodCache,
 * so the lookup runs once per cache key. Every accessor also updates counters in the companion, so
 * all instances share that counter state.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Immutable triple whose key is also passed to the KeyedEntry constructor; the key is read back
 * through key(), which equals and hashCode both use.
 */
class KeyedValuePair(private val key: String, private val firstValue: String, private val secondValue: String) : KeyedEntry(key) {

    /**
     * Returns the stored key; the arithmetic before and after only moves the shared flowCounter,
     * always keeping it in 0..127 through % 128, and does not affect the result.
     */
    override fun key(): String {
        val baseParity = 2 % 2
        val seed = flowSeed
        val entryStep = seed + 47
        flowCounter = entryStep % 128
        val entryParity = entryStep % 2
        val result = this.key
        val exitStep = seed + 123
        flowCounter = exitStep % 128
        val exitParity = exitStep % 2
        return result
    }

    /**
     * Returns the first stored value after updating the shared flowSeed from flowCounter, reduced
     * modulo 128.
     */
    fun firstValue(): String {
        val baseParity = 2 % 2
        val step = flowCounter + 91
        flowSeed = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return firstValue
    }

    /**
     * Returns the second stored value; flowCounter and flowSeed are both rewritten along the way
     * from the previous flowSeed.
     */
    fun secondValue(): String {
        val baseParity = 2 % 2
        val entryStep = flowSeed + 49
        var exitStep = entryStep % 128
        flowCounter = exitStep
        val result: String
        if (entryStep % 2 != 0) {
            result = this.secondValue
            val fault = 1 / 0
        } else {
            result = this.secondValue
        }
        exitStep += 121
        flowSeed = exitStep % 128
        if (exitStep % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Equality is by content: the same instance returns true at once, and any object that is not a
     * KeyedValuePair, including null, returns false.
     */
    override fun equals(other: Any?): Boolean {
        val baseParity = 2 % 2
        var result = true
        if (this === other) {
            val step = flowSeed + 101
            flowCounter = step % 128
            val stepParity = step % 2
            return true
        }
        if (other !is KeyedValuePair) {
            return false
        }
        val entry = other
        // Keys are compared first, then firstValue, so the first difference found ends the check
        // without reading later fields.
        if (key() != entry.key()) {
            return false
        }
        if (firstValue != entry.firstValue) {
            return false
        }
        if (secondValue != entry.secondValue) {
            val step = flowCounter + 91
            flowSeed = step % 128
            if (step % 2 != 0) {
                result = false
            }
        }
        return result
    }

    /**
     * Combines the same three fields that equals compares, so two pairs that are equal by content
     * produce the same hash.
     */
    override fun hashCode(): Int {
        val baseParity = 2 % 2
        val entryStep = flowCounter + 37
        flowSeed = entryStep % 128
        val entryParity = entryStep % 2
        // Standard 31-multiplier fold in key, firstValue, secondValue order. For example, with
        // hash codes k, f and s it yields (k*31 + f)*31 + s, and integer overflow simply wraps.
        val hash = (key().hashCode() * 31 + firstValue.hashCode()) * 31 + secondValue.hashCode()
        val exitStep = flowCounter + 85
        flowSeed = exitStep % 128
        val exitParity = exitStep % 2
        return hash
    }

    /**
     * Builds the text as a decoded prefix, the key, a decoded label, firstValue, another decoded
     * label and secondValue. Each label comes from decodeString with a length and a shift byte
     * taken from platform calls with fixed inputs.
     */
    override fun toString(): String {
        val baseParity = 2 % 2
        val prefixLength = TextUtils.indexOf("", "") + 21
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so adding 16777249 gives
        // 33, and that becomes the shift byte.
        val prefixShift = (Color.rgb(0, 0, 0) + 16777249).toByte()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(prefixLength, "",
            prefixShift, prefixOut)
        // The result is interned, so repeated calls hand back the pooled instance of an equal
        // string rather than a new one.
        val prefix = (prefixOut[0] as String).intern()
        val keyText = key()
        val firstLabelLength = View.getDefaultSize(0, 0) + 11
        val firstLabelShift = (85 - TextUtils.indexOf("", "", 0, 0)).toByte()
        val firstLabelOut = arrayOfNulls<Any>(1)
        decodeString(firstLabelLength, "", firstLabelShift, firstLabelOut)
        val firstLabel = (firstLabelOut[0] as String).intern()
        val firstText = this.firstValue
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // The packed position is folded to its sign, -1, 0 or 1, so this label length can only be
        // 26, 27 or 28.
        val secondLabelLength = 27 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The key timeout is folded to its sign in the same way, so the shift is 22, 23 or 24
        // before the conversion to a byte.
        val secondLabelShift = ((if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 23).toByte()
        val secondLabelOut = arrayOfNulls<Any>(1)
        decodeString(secondLabelLength, "",
            secondLabelShift, secondLabelOut)
        // Plain concatenation; the appended empty literal does not change the result.
        val text = prefix + keyText + firstLabel + firstText + (secondLabelOut[0] as String).intern() + secondValue + ""
        val exitStep = flowSeed + 125
        flowCounter = exitStep % 128
        val exitParity = exitStep % 2
        return text
    }

    /**
     * All state here is static and is shared by every KeyedValuePair: the decode inputs plus the
     * counters that the accessors rewrite.
     */
    companion object {
        private var decodeTable: ByteArray? = null
        /**
         * Set by initDecodeTables and later used as the valueSeed for one reflected-name lookup in
         * decodeString.
         */
        private var decodeKey: Int
        private var stateA: Int
        private var stateB: Int
        /**
         * flowCounter and flowSeed are written only as values taken modulo 128, so after the init
         * block they always stay in 0..127.
         */
        private var flowCounter: Int
        private var flowSeed: Int
        /**
         * Substitution grid for decodeString. Its characters are remapped into a fresh array on
         * each call, and the field itself is never reassigned there.
         */
        private var cipherGrid: CharArray?
        private var gridWidth: Char

        /**
         * Order matters: initDecodeTables runs after decodeKey is zeroed and overwrites it, so
         * decodeKey ends at 56 and decodeTable ends as a non-null empty array.
         */
        init {
            decodeKey = 0
            initDecodeTables()
            stateA = 0
            stateB = 1
            flowCounter = 0
            flowSeed = 1
            cipherGrid = charArrayOf()
            gridWidth = '\ue9a4'
        }

        // Builds a reflected member name from decodeTable.
        private fun decodeBytes(lengthSeed: Byte, offsetSeed: Short, valueSeed: Int, out: Array<Any?>) {
            // Builds 1 - lengthSeed*3 bytes. The first is 122 - valueSeed, and each later byte is
            // the previous value minus the next decodeTable entry. With lengthSeed 0, which every
            // caller here passes, one byte is produced and the table is never read.
            var offset = offsetSeed * 4 + 4
            val scaled = lengthSeed * 3
            val table = decodeTable
            var value = 122 - valueSeed
            val decoded = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position: Int
            // A null table would shift the start value and offset, but the init block always
            // installs a table first, so the else branch applies.
            if (table == null) {
                position = 0
                value += -last
                offset++
            } else {
                position = 0
            }
            // The loop stops when position reaches last, so exactly last + 1 bytes are written;
            // the result is read as ISO-8859-1, one character per byte.
            while (true) {
                decoded[position] = value.toByte()
                if (position == last) {
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -table!![offset]
                offset++
            }
        }

        // Decodes character pairs through a substitution grid, then XORs every character.
        private fun decodeString(length: Int, source: String?, shift: Byte, out: Array<Any?>) {
            // The source is copied to a char array when present; null stays null.
            val baseParity = 2 % 2
            val sourceValue: Any?
            if (source != null) {
                val step = stateB + 31
                stateA = step % 128
                val stepParity = step % 2
                sourceValue = source.toCharArray()
            } else {
                sourceValue = source
            }
            val charArray = sourceValue as CharArray?
            val state = CipherState()
            // Each grid character is passed through the reflected Int-to-Char method to build the
            // working grid for this call only.
            var grid = cipherGrid
            if (grid != null) {
                val gridSize = grid.size
                val mapped = CharArray(gridSize)
                for (position in 0 until gridSize) {
                    val c = grid[position]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        // Lookups share cache key 2012443835. The first caller resolves the class,
                        // builds the method name and stores the Method, and later calls reuse it.
                        var cached = ReflectionSupport.methodCache.get(2012443835)
                        if (cached == null) {
                            // View.getDefaultSize(0, 0) is 0 and View.MeasureSpec.getMode(0) is 0,
                            // so this asks for name length 29, class index 3000 and a character
                            // from the sign of convertQuartSecToDecDegrees(0), which is 0.
                            val nameLength = 29 - View.getDefaultSize(0, 0)
                            val classIndex = View.MeasureSpec.getMode(0) + 3000
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val target = ReflectionSupport.resolveClass(nameLength, classIndex,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()) as Class<*>
                            val zero: Byte = 0
                            val zeroCopy = zero
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zeroCopy.toShort(), zeroCopy.toInt(), nameOut)
                            cached = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionSupport.methodCache.put(2012443835, cached)
                        }
                        charValue = (cached as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    mapped[position] = charValue
                }
                grid = mapped
            }
            // The grid width is not used raw; it goes through the same cached Int-to-Char method,
            // and its code becomes the row length for all index arithmetic below.
            val widthSeed = gridWidth
            val width: Char
            try {
                val args = arrayOf<Any?>(widthSeed.code)
                var cached = ReflectionSupport.methodCache.get(2012443835)
                if (cached == null) {
                    // getMode(0) is 0 and AudioTrack.getMinVolume() is 0.0f, so this resolves with
                    // length 29 and index 3000, the same inputs as the grid lookup.
                    val nameLength = View.MeasureSpec.getMode(0) + 29
                    val minVolume = AudioTrack.getMinVolume()
                    val target = ReflectionSupport.resolveClass(nameLength, (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 3000,
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()) as Class<*>
                    val zero: Byte = 0
                    val zeroCopy = zero
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(zero, zeroCopy.toShort(), zeroCopy.toInt(), nameOut)
                    cached = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    ReflectionSupport.methodCache.put(2012443835, cached)
                }
                width = (cached as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val decoded = CharArray(length)
            val pairEnd: Int
            // An odd length leaves one trailing character unpaired. It is only shifted, which
            // leaves an even count for the pair loop.
            if (length % 2 != 0) {
                var step = stateB
                val branch = step + 115
                stateA = branch % 128
                if (branch % 2 != 0) {
                    pairEnd = length + 123
                    decoded[pairEnd] = (charArray!![pairEnd].code - shift).toChar()
                } else {
                    // For example, length 21 gives pairEnd 20, so the character at index 20 is
                    // shifted alone and indices 0 to 19 form ten pairs.
                    pairEnd = length - 1
                    decoded[pairEnd] = (charArray!![pairEnd].code - shift).toChar()
                }
                step += 87
                stateA = step % 128
                val stepParity = step % 2
            } else {
                pairEnd = length
            }
            // At least one pair is needed; a length of 0 or 1 skips straight to the XOR pass.
            if (pairEnd > 1) {
                val step = stateA + 65
                stateB = step % 128
                val stepParity = step % 2
                state.index = 0
                while (state.index < pairEnd) {
                    state.first = charArray!![state.index]
                    state.second = charArray[state.index + 1]
                    // A pair of equal characters has no grid relation, so both are simply shifted
                    // back by the shift byte.
                    if (state.first == state.second) {
                        val pairStep = stateA + 121
                        stateB = pairStep % 128
                        val pairParity = pairStep % 2
                        decoded[state.index] = (state.first.code - shift).toChar()
                        decoded[state.index + 1] = (state.second.code - shift).toChar()
                    } else {
                        val columnValue: Int
                        try {
                            // The same CipherState object and width code fill repeated argument
                            // slots; the row and column fields of state are read only after this
                            // call.
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var cached = ReflectionSupport.methodCache.get(-1628500186)
                            if (cached == null) {
                                val nameLength = 28 - TextUtils.lastIndexOf("", '0', 0, 0)
                                val classIndex = Color.green(0) + 3113
                                val uptime = SystemClock.elapsedRealtime()
                                val target = ReflectionSupport.resolveClass(nameLength, classIndex,
                                    ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 26765).toChar()) as Class<*>
                                val zero: Byte = 0
                                // Only this lookup feeds decodeKey into the name seed; the other
                                // lookups pass 0 or 0x33.
                                val keyByte = decodeKey.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero, zero.toShort(), keyByte.toInt(), nameOut)
                                cached = target.getMethod(nameOut[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                                ReflectionSupport.methodCache.put(-1628500186, cached)
                            }
                            columnValue = (cached as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        // When the computed column matches the second character's column, a second
                        // reflected method gives the first grid index. The second index is the
                        // usual row * width + column.
                        if (columnValue == state.secondColumn) {
                            val firstIndex: Int
                            try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var cached = ReflectionSupport.methodCache.get(649808315)
                                if (cached == null) {
                                    val target = ReflectionSupport.resolveClass(27 - TextUtils.getOffsetAfter("", 0),
                                        2633 - View.MeasureSpec.getMode(0),
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()) as Class<*>
                                    val zero: Byte = 0
                                    val zeroCopy = zero
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeBytes(zero, zeroCopy.toShort(), (zeroCopy.toInt() or 0x33).toByte().toInt(), nameOut)
                                    cached = target.getMethod(nameOut[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                                    ReflectionSupport.methodCache.put(649808315, cached)
                                }
                                firstIndex = (cached as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            // For example, with width 5, row 2 and column 3, the index is 2*5+3 =
                            // 13.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            decoded[state.index] = grid!![firstIndex]
                            decoded[state.index + 1] = grid[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            val rowStep = stateA + 107
                            stateB = rowStep % 128
                            val rowParity = rowStep % 2
                            // In a shared row each column moves one step left and wraps, so with
                            // width 5 column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstIndex = state.firstRow * width.code + state.firstColumn
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            decoded[state.index] = grid!![firstIndex]
                            decoded[state.index + 1] = grid[secondIndex]
                        } else {
                            // Otherwise the two characters form a rectangle: each keeps its own
                            // row and takes the other's column.
                            val firstIndex = state.firstRow * width.code + state.secondColumn
                            val secondIndex = state.secondRow * width.code + state.firstColumn
                            decoded[state.index] = grid!![firstIndex]
                            decoded[state.index + 1] = grid[secondIndex]
                        }
                    }
                    // The index advances by two so each pair is handled once; pairEnd is even, so
                    // index + 1 stays inside the pair region.
                    state.index += 2
                    val loopStep = stateB + 19
                    stateA = loopStep % 128
                    if (loopStep % 2 != 0) {
                        val loopParity = 2 % 4
                    }
                }
            }
            // The XOR with 0x359a runs last, over every position, including shifted single
            // characters and equal pairs.
            for (position in 0 until length) {
                decoded[position] = (decoded[position].code xor 0x359a).toChar()
            }
            out[0] = String(decoded)
        }

        /**
         * The only initializer of the decode inputs, run once from the companion init block.
         */
        private fun initDecodeTables() {
            decodeTable = ByteArray(0)
            decodeKey = 56
        }
    }
}
