/*
 * Holds a named on/off setting with value equality and builds its text form by joining two strings
 * produced at run time around the name and flag. decryptString makes those strings. It maps each
 * input char through a method looked up by reflection and cached in MethodCache under a fixed int
 * key, then optionally rotates and reverses the chars. decodeBytes supplies the looked-up method
 * names from keyBytes. Reflective lookups happen only on a cache miss, so later calls reuse the
 * stored Method objects.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Two entries are equal exactly when both name and enabled match, and hashCode uses the same two
 * fields, so entries behave consistently as map keys or set members.
 */
class ConfigEntry(val name: String, val enabled: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ConfigEntry) {
            return false
        }
        // Names are compared with structural String equality; the flag decides only when the names
        // match.
        if (name != other.name) {
            return false
        }
        return enabled == other.enabled
    }

    override fun hashCode(): Int {
        // The name's hash times 31, plus 1 when enabled or 0 when disabled, so two entries with
        // the same name but different flags get hash codes one apart.
        return name.hashCode() * 31 + (if (enabled) 1 else 0)
    }

    override fun toString(): String {
        // decryptString hands back its String through slot 0 of this one-element array rather than
        // as a return value.
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(
            8 - TextUtils.getCapsMode("", 0, 0),
            true,
            "",
            (Process.myPid() shr 22) + 194,
            35 - KeyEvent.getDeadChar(0, 0),
            prefixOut
        )
        // intern() returns the pooled instance, so equal prefixes from repeated calls share one
        // String object.
        val prefix = (prefixOut[0] as String).intern()
        val separatorOut = arrayOfNulls<Any>(1)
        decryptString(
            9 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
            true,
            "",
            178 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
            TextUtils.getOffsetAfter("", 0) + 9,
            separatorOut
        )
        // The result is prefix, then name, then the second built string, then enabled printed as
        // true or false.
        return prefix + name + (separatorOut[0] as String).intern() + enabled + ""
    }

    companion object {
        private val keyBytes: ByteArray? = byteArrayOf()
        private val keyOffset: Int = 44
        /**
         * This is the second int argument of every per-char reflective call in decryptString.
         */
        private val seedValue: Int = -1870008741

        // Decodes an encoded string: shifts and decodes each char through a reflectively loaded
        // helper, then optionally rotates and reverses the result.
        private fun decryptString(shift: Int, reverse: Boolean, encoded: String?, offset: Int, length: Int, objArr: Array<Any?>) {
            // The offset is added to each input char code before mapping, and length fixes the
            // output size. A positive shift rotates left after mapping, and reverse applies after
            // the rotation.
            val chars = encoded?.toCharArray()
            // DecoderState carries the loop index, the current char and the rotation amount. It is
            // handed to the reflective call that moves state.index forward, so the loop depends on
            // that call to end.
            val state = DecoderState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = chars!![state.index]
                // For example, offset 194 and input char code 10 give char code 204 before
                // mapping.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val encodedChar = result[position]
                val decodedChar: Char
                try {
                    // On a cache miss, this loads the declaring class, names the method via
                    // decodeBytes and stores it, so later chars skip reflection.
                    var method = MethodCache.cache.get(-636811389)
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = MethodCache.loadClass(
                            View.MeasureSpec.getSize(0) + 27,
                            2577 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (-1 - packedPosition.compareTo(0L)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, -1, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        MethodCache.cache.put(-636811389, method)
                    }
                    // The call is static because of the null receiver; the boxed result is cast to
                    // Char and replaces the offset char in place.
                    decodedChar = (method as Method).invoke(null, encodedChar.code, seedValue) as Char
                } catch (e: Throwable) {
                    // InvocationTargetException wraps what the invoked method threw, so rethrowing
                    // its cause surfaces that exception; other failures are rethrown unchanged.
                    throw e.cause ?: e
                }
                result[position] = decodedChar
                try {
                    // This uses the same cache key as the reverse loop below, so whichever loop
                    // loads the Method first serves both.
                    var method = MethodCache.cache.get(698798718)
                    if (method == null) {
                        val cls = MethodCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 44,
                            ImageFormat.getBitsPerPixel(0) + 1272,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        MethodCache.cache.put(698798718, method)
                    }
                    // advances state.index
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Example: with length 5, shift 2 and chars ABCDE, the first copy puts AB at positions
            // 3 and 4, the second puts CDE at 0 to 2, giving CDEAB.
            if (shift > 0) {
                state.shift = shift
                // The copy is needed because both arraycopy calls read the original order while
                // writing into result.
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                // This fills a fresh array from the end of result, so result stays intact while it
                // is read; for example, XYZ becomes ZYX.
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        var method = MethodCache.cache.get(698798718)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = MethodCache.loadClass(
                                44 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1271,
                                KeyEvent.keyCodeFromString("").toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, -1, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            MethodCache.cache.put(698798718, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            objArr[0] = String(result)
        }

        // Builds a method name from keyBytes as a running difference.
        private fun decodeBytes(lengthSeed: Short, valueSeed: Short, indexSeed: Short, objArr: Array<Any?>) {
            // The output holds lengthSeed*4+1 bytes. The first byte is 108 minus valueSeed, and
            // each later byte subtracts keyBytes at the advancing index from the running value, so
            // lengthSeed 0 yields a single byte.
            var index = indexSeed + 4
            val last = lengthSeed * 4
            var value = 108 - valueSeed
            val bArr = keyBytes
            val bArr2 = ByteArray(last + 1)
            var position = 0
            // When keyBytes is null, the start value becomes index minus last instead.
            if (bArr == null) {
                value = index - last
            }
            while (true) {
                // index rises before any read, so indexSeed -1 makes the first keyBytes read index
                // 4.
                index++
                bArr2[position] = value.toByte()
                // The loop stops right after writing position last, before any further keyBytes
                // read.
                if (position == last) {
                    // each byte maps to the char with the same low eight bits
                    objArr[0] = String(bArr2, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -bArr!![index]
            }
        }
    }
}
