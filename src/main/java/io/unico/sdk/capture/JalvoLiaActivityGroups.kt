/*
 * Holds three nullable lists of JalvoLiaActivity and turns them into a map, a hash, an equality
 * check and a text form. Map keys and text labels are not stored as literals. They are produced at
 * run time by decryptString, which writes its output into a one-element array supplied by the
 * caller. The companion object keeps mutable counters that are shared by every instance and
 * rewritten modulo 128 on most calls, and their parity picks branches. Helper methods that
 * decryptString needs are found by reflection and cached in ReflectionCache.methodCache under
 * fixed integer ids, so each lookup runs once per id.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class JalvoLiaActivityGroups {
    /**
     * All state below is static and shared across instances and threads, with no locking, so
     * concurrent calls interleave their counter updates.
     */
    companion object {
        /**
         * Supplies the per-step deltas that DecodeKey adds when it builds a method name; initKeys
         * assigns it before any decoding can run.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Assigned once by initKeys alongside keyBytes.
         */
        private var seed: Int = 0
        /**
         * stateIndexA and stateIndexB stay in 0..127 because each update stores a non-negative sum
         * modulo 128; in decryptString their parity chooses between two decoding formulas per
         * character.
         */
        private var stateIndexA: Int = 0
        private var stateIndexB: Int = 0
        /**
         * predicateState and predicateSeed follow the same modulo-128 rule and are advanced by
         * buildMap, toMaps, equals, hashCode and toString.
         */
        private var predicateState: Int = 0
        private var predicateSeed: Int = 0
        /**
         * Selects the input path in decryptString: the byte path wins whenever useByteInput is
         * true, the char path runs next when useCharInput is true, and the int path runs only when
         * both are false.
         */
        private var useCharInput: Boolean = false
        private var useByteInput: Boolean = false
        /**
         * Lookup table indexed by values computed from the input; decryptString remaps a private
         * copy on every call and never writes back to this field.
         */
        private var charTable: CharArray? = null
        /**
         * Raw value that decryptString passes through a reflected method to obtain the per-call
         * key.
         */
        private var shiftKey: Int = 0

        /**
         * Runs when the companion is initialised, before any method here can use these fields;
         * initKeys comes first so keyBytes is set before DecodeKey reads it.
         */
        init {
            initKeys()
            stateIndexA = 0
            stateIndexB = 1
            predicateState = 0
            predicateSeed = 1
            useCharInput = true
            useByteInput = true
            charTable = CharArray(0)
            shiftKey = 224900795
        }

        @JvmStatic
        private fun initKeys() {
            keyBytes = byteArrayOf()
            seed = 169
        }

        /**
         * Converts each activity with toMap, in list order, and returns a read-only copy; a null
         * list yields an empty list and only advances predicateSeed.
         */
        private fun toMaps(list: List<JalvoLiaActivity>?): List<Map<String, Any?>> {
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                val counter = predicateSeed + 13
                predicateState = counter % 128
                if (counter % 2 != 0) {
                    list.iterator()
                    throw NullPointerException()
                }
                for (activity in list) {
                    result.add(activity.toMap())
                }
            } else {
                val counter = predicateState + 47
                predicateSeed = counter % 128
            }
            return result.toList()
        }

        /**
         * Produces one string in result[0] in three stages: remap charTable through a reflected
         * char-to-char method, turn shiftKey into an int key through a second reflected method,
         * then decode exactly one of the three inputs. offset and key enter every per-character
         * formula. On a cache miss each reflected method is resolved by passing findClass three
         * arguments derived from platform calls and by building the method name with DecodeKey.
         */
        @JvmStatic
        private fun decryptString(intInput: IntArray?, offset: Int, charInput: String?, byteInput: String?, result: Array<Any?>) {
            val bytes = byteInput?.toByteArray(charset(""))
            val chars = charInput?.toCharArray()
            val state = DecodeState()
            var table: CharArray? = charTable
            // Every table entry is first mapped through a method resolved by reflection
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val c = table[i]
                    val mappedChar = try {
                        // Once the Method is stored under this id, later calls skip findClass and
                        // DecodeKey entirely.
                        var method = ReflectionCache.methodCache.get(1989253885)
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val quartDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.findClass(
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 26,
                                (if (quartDegrees > 0.0) 1 else if (quartDegrees == 0.0) 0 else -1) + 2440,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            DecodeKey(first.toShort(), second.toShort(), second.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(1989253885, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions from the invoked method in
                        // InvocationTargetException; rethrowing the cause lets callers see the
                        // original exception, and a throwable without a cause is rethrown
                        // unchanged.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                }
                // Only the local reference changes, so each call starts again from the unmapped
                // charTable.
                table = mapped
            }

            // The key is derived once per call and reused for every character.
            val keyValue = shiftKey
            val key = try {
                var method = ReflectionCache.methodCache.get(2121126195)
                if (method == null) {
                    val quartDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.findClass(
                        (if (quartDegrees > 0.0) 1 else if (quartDegrees == 0.0) 0 else -1) + 59,
                        Drawable.resolveOpacity(0, 0) + 1722,
                        (android.os.Process.myTid() shr 22).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    DecodeKey(first.toShort(), second.toShort(), (second - 1).toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(2121126195, method)
                }
                (method as Method).invoke(null, keyValue) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Byte path: output has the same length as the byte input and is returned without
            // consulting the other two paths.
            if (useByteInput) {
                val counter = stateIndexB + 93
                stateIndexA = counter % 128
                val decoded: CharArray
                // The counter's parity chooses whether decoding starts at index 0 or 1.
                if (counter % 2 != 0) {
                    state.length = bytes!!.size
                    decoded = CharArray(state.length)
                    state.index = 1
                } else {
                    state.length = bytes!!.size
                    decoded = CharArray(state.length)
                    state.index = 0
                }
                // The reflective call advances state.index
                while (state.index < state.length) {
                    // Each character re-tests parity, so the formula can switch between characters
                    // as stateIndexB changes.
                    val step = stateIndexB + 29
                    stateIndexA = step % 128
                    if (step % 2 != 0) {
                        decoded[state.index] =
                            (table!![bytes[(state.length ushr 1) + state.index].toInt() shr offset].code shr key).toChar()
                        try {
                            var method = ReflectionCache.methodCache.get(-511316555)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val classId = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 33
                                val classOffset = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2818
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectionCache.findClass(
                                    classId, classOffset,
                                    (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                DecodeKey(first.toShort(), second.toShort(), (second - 2).toShort(), name)
                                // The resolved method takes two Object parameters and receives the
                                // same DecodeState twice. All four decoding branches share id
                                // -511316555, so the first branch that resolves it fills the cache
                                // for the others.
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Reads bytes from the end backward. For example, with length 4, index 0
                        // reads bytes[3] and index 3 reads bytes[0], so output order is reversed.
                        decoded[state.index] =
                            (table!![bytes[state.length - 1 - state.index] + offset].code - key).toChar()
                        try {
                            var method = ReflectionCache.methodCache.get(-511316555)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.findClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 34,
                                    2818 - ExpandableListView.getPackedPositionGroup(0L),
                                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                DecodeKey(first.toShort(), second.toShort(), (second - 2).toShort(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The string is built only after the loop, so a failure partway through leaves
                // result[0] untouched.
                result[0] = String(decoded)
                return
            }

            // Int path: index is advanced directly here instead of through the reflected call.
            if (!useCharInput) {
                state.length = intInput!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Reversed read with offset subtracted before the table lookup. With length 3,
                    // index 0 reads intInput[2] and index 2 reads intInput[0].
                    decoded[state.index] = (table!![intInput[state.length - 1 - state.index] - offset].code - key).toChar()
                    state.index++
                }
                result[0] = String(decoded)
                return
            }

            // Char path: the loop below exits only through the length check at its top, which also
            // writes the result.
            state.length = chars!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                if (state.index >= state.length) {
                    result[0] = String(decoded)
                    return
                }
                val step = stateIndexA + 63
                stateIndexB = step % 128
                // Parity of the freshly updated counter picks which of the two formulas fills this
                // position.
                if (step % 2 == 0) {
                    decoded[state.index] = (table!![chars[state.length + state.index].code % offset].code / key).toChar()
                    try {
                        var method = ReflectionCache.methodCache.get(-511316555)
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val classId = 33 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                            val classOffset = 2818 - View.getDefaultSize(0, 0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.findClass(
                                classId, classOffset,
                                (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            DecodeKey(first.toShort(), second.toShort(), (second - 2).toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Same reversed indexing as the int path, applied to the char codes.
                    decoded[state.index] = (table!![chars[state.length - 1 - state.index].code - offset].code - key).toChar()
                    try {
                        var method = ReflectionCache.methodCache.get(-511316555)
                        if (method == null) {
                            val classId = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 34
                            val length = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.findClass(
                                classId,
                                2818 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                                Color.red(0).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            DecodeKey(first.toShort(), second.toShort(), (second - 2).toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        /**
         * Writes a string of third*4+1 characters into result[0]. The first byte is second+109,
         * plus the starting source index when keyBytes is null. Each later byte adds the next
         * keyBytes entry, starting at index 4-first*2. Byte conversion wraps each running sum
         * modulo 256.
         */
        private fun DecodeKey(first: Short, second: Short, third: Short, result: Array<Any?>) {
            val source = keyBytes
            var value = second + 109
            var sourceIndex = 3 - first * 2
            val last = third * 4
            val decoded = ByteArray(last + 1)
            var position: Int
            if (source == null) {
                position = 0
                value = sourceIndex + value
            } else {
                position = 0
            }
            while (true) {
                decoded[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the low half of a char, high half zero
                    result[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                sourceIndex++
                val delta = source!![sourceIndex]
                position++
                value += delta
            }
        }
    }

    /**
     * The three lists are compared, hashed and printed in the order first, second, third.
     */
    private var secondList: List<JalvoLiaActivity>? = null
    private var firstList: List<JalvoLiaActivity>? = null
    private var thirdList: List<JalvoLiaActivity>? = null

    /**
     * Each value is a fresh list from toMaps, and each key is a decoded, interned string. mapOf
     * keeps insertion order, and if two decoded keys are equal, the later pair replaces the
     * earlier value.
     */
    fun buildMap(): Map<String, Any> {
        val entry = predicateSeed + 9
        predicateState = entry % 128
        val firstKey = arrayOfNulls<Any>(1)
        decryptString(null, (ViewConfiguration.getFadingEdgeLength() shr 16) + 127, null, "", firstKey)
        val firstPair = (firstKey[0] as String).intern() to toMaps(firstList)
        val secondKey = arrayOfNulls<Any>(1)
        decryptString(null, View.MeasureSpec.makeMeasureSpec(0, 0) + 127, null, "", secondKey)
        val secondPair = (secondKey[0] as String).intern() to toMaps(secondList)
        val thirdKey = arrayOfNulls<Any>(1)
        decryptString(null, 126 - ExpandableListView.getPackedPositionChild(0L), null, "", thirdKey)
        val thirdPair = (thirdKey[0] as String).intern() to toMaps(thirdList)
        val map: Map<String, Any> = mapOf(firstPair, secondPair, thirdPair)
        val exit = predicateState + 73
        predicateSeed = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return map
    }

    /**
     * After the identity and type checks, the lists are compared in order with List equality,
     * which is element by element and treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        val counter = predicateState + 5
        predicateSeed = counter % 128
        if (counter % 2 == 0) {
            throw ArithmeticException()
        }
        if (this === other) {
            return true
        }
        if (other !is JalvoLiaActivityGroups) {
            return false
        }
        if (firstList != other.firstList) {
            val step = predicateSeed + 43
            predicateState = step % 128
            return step % 2 != 0
        }
        if (secondList == other.secondList) {
            if (thirdList != other.thirdList) {
                val step = predicateState + 111
                predicateSeed = step % 128
                return false
            }
            return true
        }
        return false
    }

    /**
     * Combines the three list hashes with the usual multiplier 31. For example, hashes 2, 3 and 5
     * give (2*31+3)*31+5 = 2020. A null first or second list contributes 0.
     */
    override fun hashCode(): Int {
        val first = firstList
        var thirdHash = 0
        val firstHash: Int
        if (first == null) {
            val step = predicateState + 45
            predicateSeed = step % 128
            firstHash = 0
        } else {
            firstHash = first.hashCode()
        }
        val partial = firstHash * 31
        val second = secondList
        val secondHash: Int
        if (second == null) {
            val step = predicateSeed + 61
            predicateState = step % 128
            secondHash = 0
        } else {
            secondHash = second.hashCode()
        }
        val combined = (partial + secondHash) * 31
        val third = thirdList
        if (third == null) {
            val step = predicateSeed + 27
            predicateState = step % 128
            if (step % 2 != 0) {
                thirdHash = 1
            }
        } else {
            thirdHash = third.hashCode()
        }
        return combined + thirdHash
    }

    /**
     * Interleaves three decoded labels with the text of each list; a null list prints as "null"
     * through Kotlin's nullable toString.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decryptString(null, 127 - Drawable.resolveOpacity(0, 0), null,
            "",
            prefix)
        val prefixText = (prefix[0] as String).intern()
        val firstText = firstList.toString()
        val secondLabel = arrayOfNulls<Any>(1)
        decryptString(null, TextUtils.lastIndexOf("", '0') + 128, null, "", secondLabel)
        val secondLabelText = (secondLabel[0] as String).intern()
        val secondText = secondList.toString()
        val thirdLabel = arrayOfNulls<Any>(1)
        decryptString(null, Color.alpha(0) + 127, null, "", thirdLabel)
        // thirdList is appended through string concatenation, which also renders null as "null".
        val text = prefixText + firstText + secondLabelText + secondText + (thirdLabel[0] as String).intern() + thirdList + ""
        val exit = predicateState + 61
        predicateSeed = exit % 128
        if (exit % 2 == 0) {
            throw ArithmeticException()
        }
        return text
    }
}
