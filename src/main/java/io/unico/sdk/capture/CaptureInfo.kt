/*
 * Holds one capture's current configuration, signing data and optional liveness data, and gives
 * them value semantics through equals and hashCode over all three fields. Its toString interleaves
 * the fields' own text with three label segments that the companion rebuilds at run time.
 * decodeString walks a slice of charTable, resolves transform methods by reflection and caches
 * them in DecoderRegistry, relying on decodeBytesToString to produce method names from
 * cipherBytes. The companion's init runs appendString first, so cipherBytes and seedValue are set
 * before any decoding can happen.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

data class CaptureInfo(
    @SerializedName("currentCfg")
    val currentCfg: CurrentConfig,
    @SerializedName("signData")
    val signData: SignData,
    @SerializedName("livenessData")
    val livenessData: LivenessData?
) {

    companion object {
        /**
         * Source bytes for decodeBytesToString, which reads them by index, so every index a call
         * reaches must exist in the array; only appendString assigns it.
         */
        private var cipherBytes: ByteArray? = null
        private var longSeed = 803786011604255995L
        /**
         * Chars that decodeString slices by offset and length; each call's offset plus length must
         * stay within this array's size.
         */
        private var charTable = CharArray(0)
        private var seedValue = 31

        init {
            appendString()
        }

        // Rebuilds a string from charTable: every char goes through reflectively resolved transforms
        // that are cached in DecoderRegistry; a wrapped failure is rethrown as its cause.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // One cursor is shared by both passes, and the loops rely on the cached step method,
            // called with this state, to move position forward; without that advance neither loop
            // ends.
            val state = DecoderState()
            val mixedValues = LongArray(length)
            try {
                state.position = 0
                while (state.position < length) {
                    val index = state.position
                    val ch = charTable[offset + state.position]
                    // Each reflective method is resolved once and stored under a fixed key, so
                    // later chars and later calls reuse it without another lookup or name
                    // decoding.
                    var charMethod = DecoderRegistry.cache[1526814333]
                    if (charMethod == null) {
                        val cls = DecoderRegistry.resolve(
                            51 - (ViewConfiguration.getEdgeSlop() shr 16),
                            TextUtils.indexOf("", "", 0) + 867,
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 30725).toChar()
                        ) as Class<*>
                        val nameKey = cipherBytes!![1]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesToString(nameKey, nameKey.toShort(), (nameKey + 1).toByte(), name)
                        charMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        DecoderRegistry.cache[1526814333] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, ch.code) as Long

                    val step = state.position.toLong()
                    var mixMethod = DecoderRegistry.cache[790308448]
                    if (mixMethod == null) {
                        val cls = DecoderRegistry.resolve(
                            47 - ((Process.getThreadPriority(0) + 20) shr 6),
                            Color.alpha(0) + 645,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val nameKey = cipherBytes!![1]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesToString(nameKey, nameKey.toShort(), nameKey, name)
                        mixMethod = cls.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        DecoderRegistry.cache[790308448] = mixMethod
                    }
                    // Combines the char's transformed value, its index, longSeed and the key
                    // char's code into one Long per position.
                    mixedValues[index] = (mixMethod as Method).invoke(null, charValue, step, longSeed, key.code) as Long

                    var stepMethod = DecoderRegistry.cache[-1779552714]
                    if (stepMethod == null) {
                        val classSeed = 55 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        stepMethod = (DecoderRegistry.resolve(
                            classSeed,
                            53 - elapsedRealtime.compareTo(0L),
                            (TextUtils.getTrimmedLength("") + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        DecoderRegistry.cache[-1779552714] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }

                // Second pass narrows each mixed Long to its low 16 bits as a char, so the first
                // pass must have filled every index before this runs.
                val cs = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    cs[state.position] = mixedValues[state.position].toInt().toChar()
                    var stepMethod = DecoderRegistry.cache[-1779552714]
                    if (stepMethod == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        stepMethod = (DecoderRegistry.resolve(
                            uptimeMillis.compareTo(0L) + 54,
                            52 - (ViewConfiguration.getEdgeSlop() shr 16),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        DecoderRegistry.cache[-1779552714] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }
                out[0] = String(cs)
            } catch (e: Throwable) {
                // Reflection wraps failures thrown inside the invoked method, so the cause is
                // rethrown to surface the underlying error; a failure with no cause is rethrown
                // unchanged.
                throw e.cause ?: e
            }
        }

        /**
         * Builds an ISO-8859-1 string of 1 - 3 * lengthSeed bytes: the first byte is 4 * valueSeed
         * + 97, and each following byte subtracts the next cipherBytes entry, starting at index 4
         * - 4 * offsetSeed. For example, lengthSeed -1 gives a four-byte result with indexes 0 to
         * 3, stopping at last = 3.
         */
        private fun decodeBytesToString(lengthSeed: Byte, offsetSeed: Short, valueSeed: Byte, out: Array<Any?>) {
            var value = valueSeed * 4 + 97
            var cursor = 4 - offsetSeed * 4
            val bytes = cipherBytes
            val result = ByteArray(1 - lengthSeed * 3)
            val last = 0 - lengthSeed * 3
            var position = -1
            // When cipherBytes is null, value becomes cursor minus value and the cursor advances
            // by one before filling starts.
            if (bytes == null) {
                val next = cursor + 1
                value = cursor - value
                cursor = next
            }
            while (true) {
                position++
                result[position] = value.toByte()
                // The stop check sits between storing a byte and reading the next source entry, so
                // an n-byte result reads only n - 1 entries.
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val b = bytes!![cursor]
                cursor++
                value -= b
            }
        }

        private fun appendString() {
            // Runs from the companion init; it replaces cipherBytes with a new empty array and
            // sets seedValue back to 31.
            cipherBytes = ByteArray(0)
            seedValue = 31
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureInfo) return false

        // Compares all three fields with their own equals; two null livenessData values count as
        // equal.
        if (currentCfg != other.currentCfg) return false
        if (signData != other.signData) return false
        if (livenessData != other.livenessData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = currentCfg.hashCode()
        result = 31 * result + signData.hashCode()
        // A null livenessData adds 0, keeping hashCode consistent with equals, which treats two
        // nulls as equal.
        result = 31 * result + (livenessData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val prefixKey = (1 - elapsedRealtime.compareTo(0L)).toChar()
        val prefixOffset = ExpandableListView.getPackedPositionGroup(0L)
        val prefixLength = 39 - TextUtils.indexOf("", '0')
        val prefixOut = arrayOfNulls<Any>(1)
        // Each segment passes its own key, offset and length to decodeString and reads the result
        // from slot 0 of its one-element array; interning lets repeated toString calls share one
        // instance of each segment.
        decodeString(prefixKey, prefixOffset, prefixLength, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val cfgText = currentCfg.toString()

        val middleKey = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val middleOffset = packedPositionForChild.compareTo(0L) + 41
        val middleLength = 11 - Gravity.getAbsoluteGravity(0, 0)
        val middleOut = arrayOfNulls<Any>(1)
        decodeString(middleKey, middleOffset, middleLength, middleOut)
        val middle = (middleOut[0] as String).intern()
        val signText = signData.toString()

        val suffixKey = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
        val suffixOffset = TextUtils.indexOf("", "", 0) + 51
        val suffixLength = 15 - KeyEvent.normalizeMetaState(0)
        val suffixOut = arrayOfNulls<Any>(1)
        decodeString(suffixKey, suffixOffset, suffixLength, suffixOut)
        val suffix = (suffixOut[0] as String).intern()

        // livenessData goes through the string template, so a null value prints as null; the
        // closing parenthesis is a literal.
        return "$prefix$cfgText$middle$signText$suffix$livenessData)"
    }
}
