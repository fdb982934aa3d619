/*
 * Pairs a DeviceInfoResult with an arbitrary key as a value object whose equality, hash and string
 * form come from those two fields. Both getters and all three overrides also advance, on most
 * paths, two counters shared by every instance in the companion object, stateCounter and
 * stateSeed, each kept in 0..127 by a mod 128. toString gets its fixed text from decode, which
 * shifts each char by an offset, mixes it through a reflectively resolved static method, then
 * rotates and optionally reverses the array. Reflected methods are looked up once through
 * pageUp.setX and a name from buildName, then cached in pageUp.getVerticalScrollbarTrackDrawable
 * under fixed int keys.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Both constructor values are read-only, so an instance never changes after construction; only the
 * shared companion counters move.
 */
class requireViewById(
    private val deviceInfo: DeviceInfoResult,
    private val key: Any
) {
    /**
     * Before returning, sets stateCounter to (stateSeed + 37) mod 128; for example, stateSeed 1
     * gives stateCounter 38.
     */
    val deviceInfoValue: DeviceInfoResult
        get() {
            val unused = 2 % 2
            val next = stateSeed + 37
            stateCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return deviceInfo
        }

    /**
     * Reads stateCounter once but writes stateSeed twice, and only the second write, (current +
     * 69) mod 128, persists; with stateCounter 0, stateSeed ends at 69.
     */
    val keyValue: Any
        get() {
            val unused = 2 % 2
            val current = stateCounter
            val next = current + 19
            stateSeed = next % 128
            val unusedParity = next % 2
            val result = key
            val after = current + 69
            stateSeed = after % 128
            val unusedAfterParity = after % 2
            return result
        }

    /**
     * Two pairs are equal when they hold the very same DeviceInfoResult instance and keys that are
     * equal by equals.
     */
    override fun equals(other: Any?): Boolean {
        val unused = 2 % 2
        if (this === other) {
            val next = stateSeed + 121
            stateCounter = next % 128
            val unusedParity = next % 2
            val after = stateCounter + 109
            stateSeed = after % 128
            val unusedAfterParity = after % 2
            return true
        }
        if (other !is requireViewById) {
            val next = stateCounter + 17
            stateSeed = next % 128
            return next % 2 == 0
        }
        // This is a reference check, so two distinct DeviceInfoResult objects make the pairs
        // unequal even if those objects compare equal.
        if (deviceInfo !== other.deviceInfo) {
            val next = stateSeed + 55
            stateCounter = next % 128
            val unusedParity = next % 2
            return false
        }
        // Kotlin's == on Any is null-safe and delegates to key.equals(other.key).
        return key == other.key
    }

    override fun hashCode(): Int {
        val unused = 2 % 2
        val next = stateSeed + 101
        stateCounter = next % 128
        val unusedParity = next % 2
        // Standard 31-multiplier combination, wrapping silently on Int overflow; hashes 2 and 3
        // give 2 * 31 + 3 = 65.
        val result = deviceInfo.hashCode() * 31 + key.hashCode()
        val after = stateCounter + 7
        stateSeed = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun toString(): String {
        val unused = 2 % 2
        // The rotation, offset and length for the prefix come from platform calls with fixed
        // arguments plus constants, and decode writes its string into prefixOut[0].
        val prefixRotation = Gravity.getAbsoluteGravity(0, 0) + 5
        val prefixOffset = TextUtils.indexOf("", "", 0) + 274
        val prefixLength = KeyEvent.getModifierMetaStateMask().toByte() + 9
        val prefixOut = arrayOfNulls<Any>(1)
        decode(prefixRotation, true, "", prefixOffset, prefixLength, prefixOut)
        // Interning makes repeated toString calls share one String instance for the prefix.
        val prefix = (prefixOut[0] as String).intern()
        val deviceInfoText = deviceInfo.toString()
        val separatorRotation = 10 - ExpandableListView.getPackedPositionType(0L)
        val separatorOffset = 280 - (ViewConfiguration.getTouchSlop() shr 8)
        val minVolume = AudioTrack.getMinVolume()
        // Subtracts the sign of the minimum track volume, so the length is 14 when that volume is
        // 0.0, 13 when positive and 15 when negative.
        val separatorLength = 14 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val separatorOut = arrayOfNulls<Any>(1)
        decode(separatorRotation, false, "", separatorOffset, separatorLength, separatorOut)
        // The key is turned into text through string concatenation, which prints "null" for a null
        // reference instead of throwing.
        val result = prefix + deviceInfoText + (separatorOut[0] as String).intern() + key + ""
        val next = stateSeed + 25
        stateCounter = next % 128
        if (next % 2 != 0) {
            val unusedDiv = 1 / 0
        }
        return result
    }

    companion object {
        /**
         * Stays null until initTables runs; buildName reads it.
         */
        private var nameTable: ByteArray? = null
        private var tableKey = 0
        private var decodeCounter = 0
        private var decodeSeed = 0
        private var stateCounter = 0
        private var stateSeed = 0
        private var charKey = 0

        /**
         * initTables runs before the counters are set, so nameTable is assigned before any decode
         * or buildName call can read it.
         */
        init {
            initTables()
            decodeCounter = 0
            decodeSeed = 1
            stateCounter = 0
            stateSeed = 1
            charKey = -1870008644
        }

        /**
         * Decodes [length] chars of [encoded]: each char is shifted by [offset], mixed with
         * [charKey] through a reflectively resolved method, then optionally rotated by
         * [rotation] and reversed. The result is stored in out[0].
         */
        private fun decode(
            rotation: Int,
            reverse: Boolean,
            encoded: String?,
            offset: Int,
            length: Int,
            out: Array<Any?>
        ) {
            val unused = 2 % 2
            val next = decodeCounter + 9
            decodeSeed = next % 128
            val chars: CharArray?
            if (next % 2 == 0) {
                val unusedDiv = 88 / 0
                chars = encoded?.toCharArray()
            } else {
                chars = encoded?.toCharArray()
            }
            // The state object carries the loop index (getDrawableState), the current input char
            // (iAcessoBioSelfie) and the rotation (setY), and is handed as both arguments to the
            // reflected step method.
            val state = setFilterText()
            var result = CharArray(length)
            state.getDrawableState = 0
            // The index is never incremented in this method; the loop ends only because the
            // reflected step call below changes state.getDrawableState.
            while (state.getDrawableState < length) {
                val loopNext = decodeCounter + 79
                decodeSeed = loopNext % 128
                val unusedLoopParity = loopNext % 2
                // Requires encoded to be non-null and at least length chars long; otherwise !!
                // throws NullPointerException or the index throws ArrayIndexOutOfBoundsException.
                state.iAcessoBioSelfie = chars!![state.getDrawableState]
                // The offset is added to the char code and truncated to a 16-bit Char; offset 274
                // with code 65 gives 339.
                result[state.getDrawableState] = (offset + state.iAcessoBioSelfie.code).toChar()
                val index = state.getDrawableState
                val current = result[index]
                val mixKey = charKey
                val mixed: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = mixKey
                    args[0] = current.code
                    // The method is resolved only on the first miss in the shared cache; later
                    // chars and later decode calls reuse the cached Method.
                    var method = pageUp.getVerticalScrollbarTrackDrawable[-636811389]
                    if (method == null) {
                        val owner = pageUp.setX(
                            26 - TextUtils.indexOf("", '0', 0, 0),
                            2578 - (ViewConfiguration.getTouchSlop() shr 8),
                            (-1 - android.os.Process.getGidForName("")).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(first.toShort(), second, (second - 1).toByte().toInt(), nameOut)
                        // getMethod finds only public methods, here one taking two primitive ints,
                        // and it is invoked with a null receiver, so it must be static.
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        pageUp.getVerticalScrollbarTrackDrawable[-636811389] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception in InvocationTargetException;
                    // rethrowing the cause lets callers see the original exception type.
                    throw e.cause ?: e
                }
                result[index] = mixed
                // Advances the decoding state to the next char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = pageUp.getVerticalScrollbarTrackDrawable[698798718]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val packedPosition1 = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = pageUp.setX(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 45,
                            1270 - (if (packedPosition1 < 0L) -1 else if (packedPosition1 == 0L) 0 else 1),
                            TextUtils.getTrimmedLength("").toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(first.toShort(), second, (-second).toByte().toInt(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        pageUp.getVerticalScrollbarTrackDrawable[698798718] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Per-char counter update; decodeCounter ends in 0..127.
                val tail = decodeSeed + 69
                decodeCounter = tail % 128
                val unusedTailParity = tail % 2
            }
            // Rotates left by rotation places: copy[rotation..] moves to the front and the first
            // rotation chars go to the end, so "abcde" with rotation 2 becomes "cdeab"; a rotation
            // above length makes arraycopy throw, and zero or negative skips this step.
            if (rotation > 0) {
                state.setY = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.setY, state.setY)
                System.arraycopy(copy, state.setY, result, 0, length - state.setY)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.getDrawableState = 0
                while (state.getDrawableState < length) {
                    val reverseNext = decodeSeed + 61
                    decodeCounter = reverseNext % 128
                    if (reverseNext % 2 != 0) {
                        reversed[state.getDrawableState] = result[length / state.getDrawableState]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = pageUp.getVerticalScrollbarTrackDrawable[698798718]
                            if (method == null) {
                                val owner = pageUp.setX(
                                    44 - TextUtils.getOffsetAfter("", 0),
                                    1271 - TextUtils.getOffsetBefore("", 0),
                                    View.MeasureSpec.getMode(0).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildName(first.toShort(), second, (-second).toByte().toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                pageUp.getVerticalScrollbarTrackDrawable[698798718] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Mirrors the index, so with length 4 position 0 takes result[3] and
                        // position 3 takes result[0].
                        reversed[state.getDrawableState] = result[length - state.getDrawableState - 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = pageUp.getVerticalScrollbarTrackDrawable[698798718]
                            if (method == null) {
                                val classIndex = 44 - (ViewConfiguration.getEdgeSlop() shr 16)
                                val length0 = PointF.length(0.0f, 0.0f)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = pageUp.setX(
                                    classIndex,
                                    (if (length0 > 0.0f) 1 else if (length0 == 0.0f) 0 else -1) + 1271,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildName(first.toShort(), second, (-second).toByte().toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                pageUp.getVerticalScrollbarTrackDrawable[698798718] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The reversed array replaces result, so out[0] gets the reversed text.
                result = reversed
            }
            // The caller reads the decoded String back from out[0] and casts it.
            out[0] = String(result)
        }

        /** Builds a method name from [nameTable] and stores it in out[0]. */
        private fun buildName(count: Short, base: Byte, start: Int, out: Array<Any?>) {
            // Builds count * 4 + 1 bytes: the first is base + 107 (minus position when nameTable
            // is null), and each following byte subtracts the next table entry from the running
            // value.
            var value = base + 107
            var position = start + 4
            val last = count * 4
            val table = nameTable
            val bytes = ByteArray(last + 1)
            var index: Int
            // Every call here passes count 0, so last is 0 and the loop returns after writing one
            // byte, before nameTable is dereferenced.
            if (table == null) {
                value += -position
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val nextIndex = index + 1
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has last + 1
                    // chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -table!![position]
                index = nextIndex
            }
        }

        /**
         * Assigns nameTable and tableKey; the companion init calls this before setting the
         * counters.
         */
        internal fun initTables() {
            nameTable = byteArrayOf()
            tableKey = 39
        }
    }
}
