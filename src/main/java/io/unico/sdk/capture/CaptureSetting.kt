/*
 * Holds a named capture option with an on/off flag and a level, and exposes it as a map, for
 * equality and hashing, and as text. asMap and toString do not store their map keys and text
 * pieces as literals. They produce them at run time through decodeString. decodeString shifts each
 * char and passes it through a static method that is looked up by reflection and kept in
 * ReflectiveLoader.cache. decodeBytes builds the names of those methods from state that the
 * companion init sets up before any call. Every method also updates the shared static counters
 * callStep, callParity, decodeStep and decodeParity, which are shared by all instances, but the
 * values returned by asMap, hashCode and toString do not depend on them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * A named capture option with an on/off flag and a level, exportable as a map.
 */
class CaptureSetting(
    private val name: String,
    private val enabled: Boolean,
    private val level: Int
) {
    /**
     * Produces three decoded keys, one after another, and pairs them with name, enabled and level.
     * Each key's length, base and shift come from platform calls, so the keys are built fresh on
     * every call.
     */
    fun asMap(): Map<String, Any> {
        val entry = callStep + 23
        callParity = entry % 128
        val nameKey = arrayOfNulls<Any>(1)
        decodeString(
            6 - TextUtils.indexOf("", '0', 0, 0),
            true,
            "",
            251 - View.MeasureSpec.makeMeasureSpec(0, 0),
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 13,
            nameKey
        )
        // intern() returns the canonical String instance, so repeated calls reuse one key object
        // instead of allocating an equal string each time.
        val nameEntry = (nameKey[0] as String).intern() to name
        val enabledKey = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getTouchSlop() shr 8) + 2,
            true,
            "",
            SystemClock.elapsedRealtime().compareTo(0L) + 249,
            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 7,
            enabledKey
        )
        val enabledEntry = (enabledKey[0] as String).intern() to enabled
        val levelKey = arrayOfNulls<Any>(1)
        decodeString(
            -16777215 - Color.rgb(0, 0, 0),
            false,
            "",
            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 254,
            TextUtils.lastIndexOf("", '0', 0) + 6,
            levelKey
        )
        val levelEntry = (levelKey[0] as String).intern() to level
        // With several pairs, mapOf keeps insertion order (name, enabled, level), and if two
        // decoded keys were equal, the later value would replace the earlier one.
        val map: Map<String, Any> = mapOf(nameEntry, enabledEntry, levelEntry)
        callParity = (callStep + 79) % 128
        return map
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = callParity + 65
            callStep = step % 128
            return step % 2 != 0
        }
        // Only another CaptureSetting can be equal, so subclasses of other types and null both end
        // here with false.
        if (other !is CaptureSetting) {
            callStep = (callParity + 47) % 128
            return false
        }
        // The fields are compared in order (name by String equality, then the flag, then the
        // level), and the first mismatch returns false.
        if (name != other.name) return false
        if (enabled != other.enabled) return false
        if (level != other.level) {
            callStep = (callParity + 91) % 128
            return false
        }
        return true
    }

    /**
     * Combines the same three fields that equals compares, so equal settings get equal hashes. For
     * example, name "a" gives 97, enabled true gives 31*97+1 = 3008, and level 2 gives 31*3008+2 =
     * 93250.
     */
    override fun hashCode(): Int {
        callStep = (callParity + 37) % 128
        var result: Int
        result = name.hashCode()
        result = 31 * result + if (enabled) 1 else 0
        result = 31 * result + level.hashCode()
        callStep = (callParity + 29) % 128
        return result
    }

    /**
     * Builds prefix + name + separator + enabled + separator + level, where the prefix and both
     * separators come from decodeString and the values are appended with their default string
     * forms.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getEdgeSlop() shr 16) + 16,
            true,
            "",
            249 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            36 - Color.argb(0, 0, 0, 0),
            prefix
        )
        val prefixText = (prefix[0] as String).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume picks the length: positive gives 7-1 = 6, zero gives 7,
        // and negative gives 8.
        val enabledSeparatorLength = 7 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
        val maxVolumeAgain = AudioTrack.getMaxVolume()
        // The same sign test sets the base added to each char: positive gives 231, zero gives 232,
        // and negative gives 233.
        val enabledSeparatorBase = 232 - (if (maxVolumeAgain > 0f) 1 else if (maxVolumeAgain == 0f) 0 else -1)
        val enabledSeparator = arrayOfNulls<Any>(1)
        decodeString(
            enabledSeparatorLength,
            false,
            "",
            enabledSeparatorBase,
            AndroidCharacter.getMirror('0').code - 39,
            enabledSeparator
        )
        val enabledSeparatorText = (enabledSeparator[0] as String).intern()
        // For a thread id below 2^22, the shift is 22 bits and the result is 0, so the rotation is
        // 1.
        val levelSeparatorShift = 1 - (Process.myTid() shr 22)
        val minVolume = AudioTrack.getMinVolume()
        // A positive minimum volume gives 230, zero gives 231, and negative gives 232.
        val levelSeparatorBase = 231 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // A positive scroll friction makes this 8.
        val levelSeparatorLength = 9 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)
        val levelSeparator = arrayOfNulls<Any>(1)
        decodeString(levelSeparatorShift, true, "", levelSeparatorBase, levelSeparatorLength, levelSeparator)
        val text = prefixText + name + enabledSeparatorText + enabled +
                (levelSeparator[0] as String).intern() + level + ""
        callStep = (callParity + 95) % 128
        return text
    }

    companion object {
        /**
         * The byte source that decodeBytes reads. It stays null until initializeDecoder runs from
         * the companion init block.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Masked with 5 to seed the first method-name lookup. With 35 the mask gives 1, which
         * leads to decodeBytes(1, -1, 0).
         */
        private var offset: Int = 0

        init {
            initializeDecoder()
        }

        private var decodeParity = 0
        private var decodeStep = 1
        private var callParity = 0
        private var callStep = 1
        /**
         * Passed as the second argument to the reflected mixing method for every char of every
         * decoded string.
         */
        private var charKey = -1870008683

        /**
         * Decodes [encoded] into [out] at index 0: every char is shifted by [base] and mixed with
         * [charKey] through a reflectively loaded method, then the result is rotated by [shift]
         * and, if [reverse] is set, reversed.
         */
        @JvmStatic
        private fun decodeString(shift: Int, reverse: Boolean, encoded: String?, base: Int, length: Int, out: Array<Any?>) {
            var step = decodeStep
            val firstStep = step + 13
            decodeParity = firstStep % 128
            val chars: CharArray?
            if (encoded != null) {
                step += 93
                decodeParity = step % 128
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            // The cursor carries the loop position, the current char code and the rotation amount.
            // Inside the loop, position changes only through the reflected advance call, so the
            // loop ends only when that call moves position up to length.
            val cursor = StringCursor()
            var result = CharArray(length)
            cursor.position = 0
            decodeStep = (decodeParity + 87) % 128
            while (cursor.position < length) {
                decodeStep = (decodeParity + 9) % 128
                // If encoded is null and length is positive, this fails with a
                // NullPointerException.
                cursor.current = chars!![cursor.position].code
                result[cursor.position] = (base + cursor.current).toChar()
                val position = cursor.position
                val shifted = result[position]
                val keyValue = charKey
                val mixed: Char
                try {
                    // The fixed cache key lets the reflected method be resolved once and then
                    // reused, both by later chars and by later decodeString calls.
                    var mixMethod = ReflectiveLoader.cache.get(-636811389)
                    if (mixMethod == null) {
                        val owner = ReflectiveLoader.loadClass(
                            MotionEvent.axisFromString("") + 28,
                            (Process.myTid() shr 22) + 2578,
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        val first = (offset and 5).toByte()
                        val second = (-first).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        // With first 1, second -1 and half 0, decodeBytes makes a name of length 1
                        // - 0 = 1 from the value 108 - 1 = 107, without reading encodedBytes.
                        decodeBytes(first.toInt(), second.toShort(), (second + 1).toByte().toInt(), methodName)
                        mixMethod = owner.getMethod(
                            methodName[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectiveLoader.cache.put(-636811389, mixMethod)
                    }
                    // The null receiver means the looked-up method must be static. Its result must
                    // be a Char, or the cast fails.
                    mixed = (mixMethod as Method).invoke(null, shifted.code, keyValue) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException, so rethrowing the cause passes the original
                    // exception to callers.
                    throw e.cause ?: e
                }
                result[position] = mixed
                // advances the cursor
                try {
                    var advanceMethod = ReflectiveLoader.cache.get(698798718)
                    if (advanceMethod == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectiveLoader.loadClass(
                            43 - TextUtils.lastIndexOf("", '0', 0),
                            1270 - ImageFormat.getBitsPerPixel(0),
                            (1 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        // Here first is 0 and half is 0, so the name again has one char, this time
                        // built from the value 108.
                        decodeBytes(first.toInt(), second.toShort(), (second + 1).toByte().toInt(), methodName)
                        advanceMethod = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        ReflectiveLoader.cache.put(698798718, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift. For example, "abcde" with shift 2 becomes "cdeab". A shift
            // larger than length makes the arraycopy length negative and throws
            // IndexOutOfBoundsException.
            if (shift > 0) {
                cursor.rotation = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // Both copies read from the untouched copy array, so writing into result cannot
                // overwrite chars that are still needed.
                System.arraycopy(copy, 0, result, length - cursor.rotation, cursor.rotation)
                System.arraycopy(copy, cursor.rotation, result, 0, length - cursor.rotation)
            }
            // Reversal happens after rotation, so the two steps together give a different order
            // than reversing first.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    decodeStep = (decodeParity + 103) % 128
                    reversed[cursor.position] = result[length - cursor.position - 1]
                    // advances the cursor
                    try {
                        var advanceMethod = ReflectiveLoader.cache.get(698798718)
                        if (advanceMethod == null) {
                            val owner = ReflectiveLoader.loadClass(
                                45 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1271,
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(first.toInt(), second.toShort(), (second + 1).toByte().toInt(), methodName)
                            advanceMethod = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            ReflectiveLoader.cache.put(698798718, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The reversed buffer replaces result, and the pre-reversal chars are discarded.
                result = reversed
            }
            out[0] = String(result)
        }

        /**
         * Builds a short string from [encodedBytes] starting at [start] + 4 and stores it in [out] at index 0.
         */
        @JvmStatic
        private fun decodeBytes(seed: Int, start: Short, half: Int, out: Array<Any?>) {
            // half sets the output length: 0 gives 1 char, and -1 gives 3 chars. A positive half
            // makes the length zero or negative, which fails when the ByteArray is created or
            // indexed.
            val length = 1 - half * 2
            var index = start + 4
            var value = 108 - seed
            val source = encodedBytes
            val result = ByteArray(length)
            var position = 0
            // With no source array, the starting value is negated and the length is added to it.
            if (source == null) {
                value = -value + length
            }
            while (true) {
                result[position] = value.toByte()
                // index starts at start + 4 and is moved forward before each read, so the first
                // byte read from source is at start + 5.
                index++
                if (++position == length) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next source byte, truncated to
                // its low eight bits when stored.
                value = -source!![index] + value
            }
        }

        /**
         * Sets the byte source to an empty array and offset to 35. With the arguments used above,
         * decodeBytes builds single-char names and never indexes the empty array.
         */
        private fun initializeDecoder() {
            encodedBytes = byteArrayOf()
            offset = 35
        }
    }

}
