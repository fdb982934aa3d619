/*
 * Turns a CaptureResponse into a CaptureResult by matching its details.type against three type
 * strings that are decoded when the class loads. The companion's init block sets up the key bytes,
 * counters and character table, then decodes standardType, dispatchedType and shortType through
 * decryptString. resolve first switches on the type's hash code, then decodes the candidate name
 * again and confirms it with full equality before it hands the response to CaptureResultMapper.
 * decryptString decodes character pairs against a grid whose entries and row width come from
 * methods that are looked up by reflection through MethodRegistry and cached under integer keys,
 * with decryptByteString building those method names. All working state lives in mutable companion
 * fields that every call shares.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Holds only a companion object: resolve is its one public function, and the three decoded type
 * strings are its public values.
 */
class CaptureResultResolver {
    companion object {
        /**
         * Key bytes that decryptByteString reads; initKeyBytes sets them, and it must run before
         * any name is built.
         */
        private var decodeKeyBytes: ByteArray? = null

        private var keySalt = 0

        /**
         * Passed through the reflected int-to-char method to get the modulus, the row width of the
         * character grid.
         */
        private var lookupChar: Char = '\u0000'

        /**
         * Raw grid entries; decryptString maps each one through a reflected method into a local
         * copy and leaves this field unchanged.
         */
        private var charTable: CharArray? = null

        /**
         * cycleCounterA is rewritten in decryptString as cycleCounterB plus a constant, modulo
         * 128, so it stays in 0..127.
         */
        private var cycleCounterA = 0

        /**
         * cycleCounterB is assigned only in init, so it stays 1 and every parity check built on it
         * gives the same answer.
         */
        private var cycleCounterB = 0

        /**
         * stateA and stateB feed each other modulo 128, and resolve uses their parity to pick a
         * branch.
         */
        private var stateA = 0

        private var stateB = 0

        /**
         * Decoded once in init and compared against response types in resolve.
         */
        val standardType: String

        val dispatchedType: String

        val shortType: String

        /**
         * initKeyBytes and initTables must run first, because decryptString reads charTable and
         * lookupChar and the names it builds read decodeKeyBytes.
         */
        init {
            initKeyBytes()
            cycleCounterA = 0
            cycleCounterB = 1
            stateA = 0
            stateB = 1
            initTables()

            // For any long-press timeout under 65536 ms the shift gives 0, so the length is 7;
            // absolute gravity 0 gives offset 27.
            val standardLength = 7 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val standardOffset = (Gravity.getAbsoluteGravity(0, 0) + 27).toByte()
            val standardOut = arrayOfNulls<Any>(1)
            decryptString(standardLength, "", standardOffset, standardOut)
            // Interning makes every use share the pooled instance of the decoded string.
            standardType = (standardOut[0] as String).intern()

            // indexOf of an empty string at 0 is 0, so the length is 7; key codes stay below
            // 65536, so the offset is 31.
            val dispatchedLength = TextUtils.indexOf("", "", 0) + 7
            val dispatchedOffset = (31 - (KeyEvent.getMaxKeyCode() shr 16)).toByte()
            val dispatchedOut = arrayOfNulls<Any>(1)
            decryptString(dispatchedLength, "", dispatchedOffset, dispatchedOut)
            dispatchedType = (dispatchedOut[0] as String).intern()

            // getMode(0) and Color.green(0) are both 0, so this name is decoded with length 3 and
            // offset 8.
            val shortLength = View.MeasureSpec.getMode(0) + 3
            val shortOffset = (Color.green(0) + 8).toByte()
            val shortOut = arrayOfNulls<Any>(1)
            decryptString(shortLength, "", shortOffset, shortOut)
            shortType = (shortOut[0] as String).intern()

            // Advances stateA from stateB and keeps it within 0..127.
            val next = stateB + 45
            stateA = next % 128
            val parity = next % 2
        }

        // Picks the mapper that matches the response's type string; unknown types give null.
        @JvmStatic
        fun resolve(source: CaptureResponse): CaptureResult? {
            val parity = 2 % 2
            // Advances stateB from stateA modulo 128; the counter's parity picks which branch
            // reads the type.
            val counter = stateA + 31
            stateB = counter % 128
            val type: String
            val hashCode: Int
            if (counter % 2 == 0) {
                type = source.details.type
                hashCode = type.hashCode()
                val trap = 92 / 0
            } else {
                type = source.details.type
                hashCode = type.hashCode()
            }
            // The hash code is a quick first filter; each matching case decodes the expected name
            // and compares it in full, so a different string with a colliding hash still gives
            // null.
            return when (hashCode) {
                -1734390947 -> {
                    // Length and offset are rebuilt from platform calls for each lookup instead of
                    // reusing the stored fields.
                    val length = 7 - ExpandableListView.getPackedPositionGroup(0L)
                    val offset = (Process.getGidForName("") + 28).toByte()
                    val out = arrayOfNulls<Any>(1)
                    decryptString(length, "", offset, out)
                    if (type == (out[0] as String).intern()) {
                        CaptureResultMapper.mapStandard(source) as CaptureResult
                    } else {
                        // On a hash match with a different string, stateA is still advanced before
                        // null is returned.
                        val next = stateB + 117
                        stateA = next % 128
                        if (next % 2 != 0) {
                            val unused = 4 / 5
                        }
                        null
                    }
                }
                -374342539 -> {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    // The default scroll friction is positive, so the sign gives 1 and the length
                    // is 7.
                    val length = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 6
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    // Thread CPU time is not negative, so the sign term is 1 and the offset is 31,
                    // the same pair init uses for dispatchedType.
                    val offset = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 30).toByte()
                    val out = arrayOfNulls<Any>(1)
                    decryptString(length, "", offset, out)
                    if (type == (out[0] as String).intern()) {
                        (CaptureResultMapper.dispatch(arrayOf<Any?>(source),
                            -1927453863, 1927453863, System.currentTimeMillis().toInt()) as MappedCaptureResult) as CaptureResult
                    } else {
                        null
                    }
                }
                69040 -> {
                    // Color.red(0) is 0 and lastIndexOf on an empty string is -1, giving length 3
                    // and offset 8, the same pair init uses for shortType.
                    val length = 3 - Color.red(0)
                    val offset = (TextUtils.lastIndexOf("", '0', 0, 0) + 9).toByte()
                    val out = arrayOfNulls<Any>(1)
                    decryptString(length, "", offset, out)
                    // The test is inverted here, so a mismatch returns null first and a match
                    // falls through to mapShort.
                    if (type != (out[0] as String).intern()) {
                        null
                    } else {
                        CaptureResultMapper.mapShort(source) as CaptureResult
                    }
                }
                else -> null
            }
        }

        /**
         * Seeds the key bytes and salt used when method names are built.
         */
        private fun initKeyBytes() {
            decodeKeyBytes = byteArrayOf()
            keySalt = 220
        }

        /**
         * Seeds the grid and the character that later yields the modulus.
         */
        private fun initTables() {
            charTable = charArrayOf()
            lookupChar = '\uE9A6'
        }

        // Builds a method name from the key bytes and stores it in out[0].
        private fun decryptByteString(lengthKey: Byte, offsetKey: Short, seed: Int, out: Array<Any?>) {
            // With lengthKey 0 the output has one byte and last is 0, so the loop stores seed + 66
            // and returns before reading any key byte.
            var value = seed + 66
            val scaled = lengthKey * 3
            val bytes = decodeKeyBytes
            // position is incremented before each read, so the first key byte read is at 4 -
            // offsetKey * 2.
            var position = 3 - offsetKey * 2
            val decoded = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index: Int
            // When no key bytes exist, the start value is negated and shifted by last.
            if (bytes == null) {
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                decoded[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one character with a zero high byte.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is subtracted from the running value, so every output byte
                // depends on all the bytes before it.
                val next = bytes!![position]
                index++
                value = -next + value
            }
        }

        // Decodes character pairs through the lookup table and stores the text in out[0].
        private fun decryptString(length: Int, source: String?, offset: Byte, out: Array<Any?>) {
            val parity = 2 % 2
            // A null source gives null chars, and any later read of chars then throws.
            val chars = source?.toCharArray()
            // Holds the pair position, the two characters and their rows and columns, and is
            // shared with the reflected helpers.
            val state = PairCipherState()

            var table = charTable
            if (table != null) {
                val tableLength = table.size
                val decodedTable = CharArray(tableLength)
                for (index in 0 until tableLength) {
                    val entry = table[index]
                    val decodedEntry: Char = try {
                        // On a cache miss the owner class is loaded, the name is built by
                        // decryptByteString, and the one-int method is cached so later entries
                        // skip the lookup.
                        var method = MethodRegistry.methodCache.get(2012443835)
                        if (method == null) {
                            val owner = MethodRegistry.loadClass(
                                Drawable.resolveOpacity(0, 0) + 29,
                                3048 - AndroidCharacter.getMirror('0').code,
                                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptByteString(first, second.toShort(), (second.toInt() or 0x38).toByte().toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            MethodRegistry.methodCache.put(2012443835, method)
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause so callers see the invoked method's own exception,
                        // not the reflection wrapper.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decodedEntry
                }
                table = decodedTable
            }

            // Uses the same cache key as the table mapping, so after the first table entry this
            // lookup hits the cache.
            val keyChar = lookupChar
            val modulus: Char = try {
                var method = MethodRegistry.methodCache.get(2012443835)
                if (method == null) {
                    val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = MethodRegistry.loadClass(
                        29 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1),
                        (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1) + 3001,
                        KeyEvent.getDeadChar(0, 0).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val nameOut = arrayOfNulls<Any>(1)
                    decryptByteString(first, second.toShort(), (second.toInt() or 0x38).toByte().toInt(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    MethodRegistry.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, keyChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // For an odd length the last character is shifted by offset on its own; with length 7,
            // pairLength is 6 and pairs start at 0, 2 and 4.
            val result = CharArray(length)
            val pairLength: Int
            if (length % 2 != 0) {
                pairLength = length - 1
                result[pairLength] = (chars!![pairLength].code - offset).toChar()
            } else {
                pairLength = length
            }

            // Runs only when at least one full pair exists.
            if (pairLength > 1) {
                state.position = 0
                while (state.position < pairLength) {
                    // cycleCounterB stays 1, so the counter is 118 and even, and each pair reads
                    // two adjacent characters.
                    val counter = cycleCounterB + 117
                    cycleCounterA = counter % 128
                    if (counter % 2 != 0) {
                        state.firstChar = chars!![state.position]
                        state.secondChar = chars[state.position]
                    } else {
                        state.firstChar = chars!![state.position]
                        state.secondChar = chars[state.position + 1]
                    }

                    // Two identical characters skip the grid and are only shifted by offset.
                    if (state.firstChar == state.secondChar) {
                        result[state.position] = (state.firstChar.code - offset).toChar()
                        result[state.position + 1] = (state.secondChar.code - offset).toChar()
                    } else {
                        // Only state and modulus are passed, so the rows and columns read below
                        // come from state as this call leaves it; the returned column picks the
                        // case.
                        val matchedColumn: Int = try {
                            var method = MethodRegistry.methodCache.get(-1628500186)
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val classIndex = 29 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                                val classOffset = 3113 - ExpandableListView.getPackedPositionGroup(0L)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = MethodRegistry.loadClass(classIndex, classOffset,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 26765).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptByteString(first, second.toShort(), second.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java)
                                MethodRegistry.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(null,
                                state, state, modulus.code,
                                state, state, modulus.code,
                                state, state, modulus.code,
                                state, state, modulus.code,
                                state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        // There are three grid cases: a shared column uses a reflected index
                        // helper, a shared row shifts both columns left, and any other pair swaps
                        // columns.
                        if (matchedColumn == state.secondColumn) {
                            val firstIndex: Int = try {
                                var method = MethodRegistry.methodCache.get(649808315)
                                if (method == null) {
                                    val owner = MethodRegistry.loadClass((Process.myPid() shr 22) + 27,
                                        Color.argb(0, 0, 0, 0) + 2633, TextUtils.getOffsetBefore("", 0).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second: Byte = first
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decryptByteString(first, second.toShort(), (second + 5).toByte().toInt(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                                    MethodRegistry.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(null,
                                    state, state, modulus.code, modulus.code,
                                    state, state, modulus.code, modulus.code,
                                    state, modulus.code, state) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The grid index is row times width plus column; row 2, column 3 and
                            // modulus 5 give 13.
                            val secondIndex = state.secondRow * modulus.code + state.secondColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // Adding modulus - 1 before the remainder moves the column one step
                            // left with wraparound; with modulus 5, column 0 becomes 4.
                            state.firstColumn = (state.firstColumn + modulus.code - 1) % modulus.code
                            state.secondColumn = (state.secondColumn + modulus.code - 1) % modulus.code
                            val firstIndex = state.firstRow * modulus.code + state.firstColumn
                            val secondIndex = state.secondRow * modulus.code + state.secondColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else {
                            // In the rectangle case each character keeps its own row and takes the
                            // other character's column.
                            val firstIndex = state.firstRow * modulus.code + state.secondColumn
                            val secondIndex = state.secondRow * modulus.code + state.firstColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        }
                    }
                    state.position += 2
                }
            }

            for (index in 0 until length) {
                val counter = cycleCounterB + 13
                cycleCounterA = counter % 128
                val counterParity = counter % 2
                // As a last step, every character is XORed with 0x359a; XOR undoes itself, so
                // applying it twice restores the value.
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            // The decoded text is returned through out[0], as with decryptByteString.
            out[0] = String(result)
        }
    }
}
