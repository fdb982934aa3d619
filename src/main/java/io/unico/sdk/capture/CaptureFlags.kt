/*
 * Holds an optional label and six nullable flags, and builds their text form from separator
 * strings produced at run time rather than written as literals. toString calls decodeString seven
 * times, each with arguments computed from Android framework calls, and joins each result with the
 * matching property. decodeString fetches two methods by numeric key from Reflector.methodCache,
 * loading and caching each on first use under a name built by decodeBytes from the companion's
 * encodedBytes. The companion's init must run before any decodeBytes call, and the static dispatch
 * returns flagF of the CaptureFlags in its first argument.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * As a data class, equals, hashCode, copy and componentN cover all seven properties; only toString
 * is replaced below.
 */
data class CaptureFlags(
    val label: String?,
    val flagA: Boolean?,
    val flagB: Boolean?,
    val flagC: Boolean?,
    val flagD: Boolean?,
    val flagE: Boolean?,
    val flagF: Boolean?
){
    companion object {
        /**
         * Read by decodeBytes; a null value changes how decodeBytes starts its padding.
         */
        private var encodedBytes: ByteArray? = null

        private var seed : Int = 0

        /**
         * Passed as the second int argument to the per-character mapping method in decodeString.
         */
        private var keyInt: Int = 0

        /**
         * initEncoded must run first so encodedBytes is set before decodeBytes is reached through
         * toString.
         */
        init {
            initEncoded()

            keyInt = -1870008711
        }

        private fun initEncoded() {
            encodedBytes = byteArrayOf()
            seed = 187
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, tag: Int, mask: Int, identity: Int): Any? {
            return readLastFlag(args)
        }

        private fun readLastFlag(args: Array<Any?>): Any? {
            val flags = args[0] as CaptureFlags
            // May return null, since flagF is nullable.
            return flags.flagF
        }

        // Decodes an obfuscated string: offsets and maps each char through a reflectively loaded
        // method, then optionally rotates the result by `shift` and reverses it.
        private fun decodeString(shift: Int, reverse: Boolean, encoded: String?, offset: Int, length: Int, out: Array<Any?>) {
            // A null encoded leaves chars null, so chars!! throws a NullPointerException once
            // length is above zero; a zero length skips the loop.
            val chars = encoded?.toCharArray()
            val state = CipherState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = chars!![state.index]
                // Each char is first shifted by offset, e.g. offset 224 and char code 1 give 225,
                // before the reflective mapping replaces it.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val current = result[position]
                val mapped = try {
                    // The method is resolved once per cache key; later calls reuse the cached
                    // Method.
                    var method = Reflector.methodCache.get(-636811389)
                    if (method == null) {
                        val cls = Reflector.loadClass(
                            26 - TextUtils.indexOf("", '0', 0, 0),
                            2578 - View.MeasureSpec.getMode(0),
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(-1, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        Reflector.methodCache.put(-636811389, method)
                    }
                    (method as Method).invoke(null, current.code, keyInt) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException thrown by Method.invoke so the
                    // callee's own exception reaches the caller.
                    throw e.cause ?: e
                }
                result[position] = mapped
                // Advances the state to the next character.
                try {
                    // The loop has no increment of its own: it ends only because this reflective
                    // call, given state twice, moves state.index forward.
                    var method = Reflector.methodCache.get(698798718)
                    if (method == null) {
                        val cls = Reflector.loadClass(
                            Color.argb(0, 0, 0, 0) + 44,
                            1271 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(-1, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        Reflector.methodCache.put(698798718, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift, e.g. length 5 and shift 2 turn "abcde" into "cdeab"; a shift
            // above length makes arraycopy throw.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                // Fills reversed from the end of result, again counting on the reflective advance
                // call to move state.index.
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        // Shares cache key 698798718 with the first loop, so whichever loop
                        // resolves the method first supplies it to the other.
                        var method = Reflector.methodCache.get(698798718)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = Reflector.loadClass(
                                44 - TextUtils.getOffsetBefore("", 0),
                                1272 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                                View.resolveSize(0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(-1, 0, 1, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            Reflector.methodCache.put(698798718, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        private fun decodeBytes(b: Byte, b1: Byte, b2: Byte, p1: Array<Any?>) {
            // Every call here passes b1 as 0, so length is 1 and the loop writes one byte and
            // breaks before reading encodedBytes.
            var offset = b+4
            val length = 1 - b1 * 4
            val encoded = encodedBytes
            var padding = b2 + 0x6B
            val byteArray = ByteArray(length)
            var index = 0
            // With no encodedBytes, the length is added to the starting padding.
            if (encoded == null) {
                padding += length
            }
            while (true) {
                byteArray[index] = padding.toByte()
                if (++index == length) break
                offset++
                padding += encoded!![offset]
            }
            // Each byte becomes one char with a zero high byte.
            p1[0] = String(CharArray(length) { (byteArray[it].toInt() and 0xFF).toChar() })
        }
    }

    override fun toString(): String {
        // These framework results only pick one of -1, 0 or 1 for the sign comparisons below; they
        // feed the offset and length arguments.
        val minVolume = AudioTrack.getMinVolume()
        val complexToFloat = TypedValue.complexToFloat(0)
        val prefix = arrayOfNulls<Any>(1)
        decodeString(
            22 - Drawable.resolveOpacity(0, 0), true, "",
            224 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 22,
            prefix
        )
        // Interning makes equal decoded pieces share one String instance.
        val labelPart = (prefix[0] as String).intern()

        val maxVolume = AudioTrack.getMaxVolume()
        val second = arrayOfNulls<Any>(1)
        decodeString(
            10 - (ViewConfiguration.getJumpTapTimeout() shr 16), false, "",
            Color.alpha(0) + 220,
            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 14,
            second
        )
        val flagAPart = (second[0] as String).intern()

        val third = arrayOfNulls<Any>(1)
        decodeString(
            Color.rgb(0, 0, 0) + 16777227, false, "",
            (KeyEvent.getMaxKeyCode() shr 16) + 215,
            Color.red(0) + 11,
            third
        )
        val flagBPart = (third[0] as String).intern()

        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val fourth = arrayOfNulls<Any>(1)
        decodeString(
            7 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), false, "",
            207 - ExpandableListView.getPackedPositionChild(0L),
            7 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
            fourth
        )
        val flagCPart = (fourth[0] as String).intern()

        val fifth = arrayOfNulls<Any>(1)
        decodeString(
            6 - TextUtils.getOffsetAfter("", 0), true, "",
            219 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            Color.green(0) + 12,
            fifth
        )
        val flagDPart = (fifth[0] as String).intern()

        val sixth = arrayOfNulls<Any>(1)
        decodeString(
            KeyEvent.getModifierMetaStateMask().toByte() + 5, true, "",
            TextUtils.lastIndexOf("", '0', 0, 0) + 212,
            7 - View.resolveSizeAndState(0, 0, 0),
            sixth
        )
        val flagEPart = (sixth[0] as String).intern()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val seventh = arrayOfNulls<Any>(1)
        decodeString(
            AndroidCharacter.getMirror('0').code - 45, false, "",
            (ViewConfiguration.getPressedStateDuration() shr 16) + 221,
            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 11,
            seventh
        )
        val flagFPart = (seventh[0] as String).intern()

        // String concatenation renders a null label or flag as "null"; the trailing empty string
        // adds no characters.
        return labelPart + label + flagAPart + flagA + flagBPart + flagB + flagCPart + flagC +
            flagDPart + flagD + flagEPart + flagE + flagFPart + flagF + ""
    }

}
