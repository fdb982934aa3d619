/*
 * Runs a request through a RequestBuilder: it takes the token from TokenProvider once, sets the
 * method, headers and body from a RequestSpec and the key, and returns either the builder's result
 * or the caught exception. Before the request is sent, it adds one header whose name is decoded at
 * runtime. The header's value is "true" or "false", depending on whether the token contains a
 * second decoded string. The companion object holds the shared state for this: a decode key and a
 * table set up in its init block, counters that every call rewrites, and a per-character decoder
 * whose helper methods are found by reflection and cached in ReflectiveCache.methodCache. The init
 * block sets the table and key before its own decodeString calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.lang.reflect.Type

class DefaultRequestExecutor(
    private val notifier: RequestBuilder,
    private val insets: TokenProvider
) : RequestExecutor {
    /**
     * Kotlin's default lazy is synchronized, so provideToken runs at most once per executor, on
     * the first read of token, and every later read reuses that value.
     */
    private val lazyToken = lazy { insets.provideToken() }

    private val token: String
        get() {
            // Each read rewrites stateB from stateA. With stateA at 1, as the init block leaves
            // it, i3 is 118, which is even, so the value is returned instead of reaching the
            // throw.
            val i1 = stateA + 41
            stateB = i1 % 128
            val value = lazyToken.value
            val i3 = stateA + 117
            stateB = i3 % 128
            if (i3 % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * The token is read twice per call, once for withToken and once inside addTokenHeader, and
     * both reads return the same cached value. The key argument becomes the request body.
     */
    override suspend fun execute(
        key: String,
        inflater: RequestSpec,
        type: Type
    ): Any? {
        // Trace: with stateA at 1, i1 is 50 and even, so execution continues.
        val i1 = stateA + 49
        stateB = i1 % 128
        if (i1 % 2 != 0) {
            throw NullPointerException()
        }
        // Failures are handed back as the result instead of being thrown.
        return try {
            // The map from inflater.headers() is changed in place by addTokenHeader, and that same
            // map is passed to withHeaders. Any entry already under the decoded name is
            // overwritten.
            notifier.withToken(this.token)
                .withMethod(inflater.method())
                .withHeaders(addTokenHeader(inflater.headers()))
                .withBody(key)
                .execute(type)
        } catch (e: Exception) {
            // Because Exception is caught, a coroutine CancellationException also ends up in the
            // result instead of propagating. Callers must type-check the Any? they get back, while
            // Errors still propagate.
            e
        }
    }

    /**
     * Mutates the caller's map and returns the same instance, so the argument must be mutable.
     */
    private fun addTokenHeader(map: MutableMap<String, String>): MutableMap<String, String> {
        val i1 = stateA + 97
        stateB = i1 % 128
        val keyShift = 14 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        // MeasureSpec.getSize(0) is 0, so keyOffset is 181.
        val keyOffset = View.MeasureSpec.getSize(0) + 181
        // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39, the shift by 6 gives
        // 0, and keyLength is 14.
        val keyLength = ((Process.getThreadPriority(0) + 20) shr 6) + 14
        val keyOut = arrayOfNulls<Any>(1)
        decodeString(keyShift, false, "", keyOffset, keyLength, keyOut)
        val headerName = (keyOut[0] as String).intern()
        val sequence: CharSequence = this.token
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // markerShift is the sign of the time since boot, which is 1 once the clock has advanced.
        val markerShift = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // Zero quarter-seconds converts to 0.0 degrees, so markerOffset is 197.
        val markerOffset = 197 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val markerLength = 3 - KeyEvent.getModifierMetaStateMask().toByte()
        val markerOut = arrayOfNulls<Any>(1)
        decodeString(markerShift, false, "", markerOffset, markerLength, markerOut)
        // Boolean.toString stores the literal "true" or "false" as the header value.
        map.put(headerName, sequence.contains((markerOut[0] as String).intern()).toString())
        // Trace of a first call after init: execute leaves stateB at 50, the token reads leave it
        // at 118, and i9 is 195. That makes stateA 67, and because 195 is odd, the map is
        // returned.
        val i9 = stateB + 77
        stateA = i9 % 128
        if (i9 % 2 == 0) {
            throw NullPointerException()
        }
        return map
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        private var decodeKey = 0
        // Counters used by the string decoder.
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        // Control-flow counters; some of their values raise an exception on purpose.
        private var stateB = 0
        private var stateA = 0
        private val cachedHeaderName: String
        private val cachedMarker: String

        /**
         * initDecodeTable and initDecodeKey must run before the decodeString calls below, and the
         * counters are reset to fixed starting values so the parity checks that follow are
         * predictable.
         */
        init {
            initDecodeTable()
            decodeCounterA = 0
            decodeCounterB = 1
            stateB = 0
            stateA = 1
            initDecodeKey()
            val firstShift = TextUtils.indexOf("", "", 0, 0) + 1
            val firstOffset = 196 - TextUtils.lastIndexOf("", '0', 0)
            val firstLength = TextUtils.getCapsMode("", 0, 0) + 4
            val firstOut = arrayOfNulls<Any>(1)
            decodeString(firstShift, false, "", firstOffset, firstLength, firstOut)
            cachedHeaderName = (firstOut[0] as String).intern()
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // The sign of elapsedRealtimeNanos is 1 once the clock has advanced, so secondShift is
            // then 14.
            val secondShift = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 13
            val secondOffset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 181
            val secondLength = 13 - TextUtils.indexOf("", '0')
            val secondOut = arrayOfNulls<Any>(1)
            decodeString(secondShift, false, "", secondOffset, secondLength, secondOut)
            cachedMarker = (secondOut[0] as String).intern()
            // With stateA at 1, i6 is 78, which is even, so initialization finishes and leaves
            // stateB at 78.
            val i6 = stateA + 77
            stateB = i6 % 128
            if (i6 % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes a shifted, optionally rotated and reversed string; per-char steps run through reflected methods.
        private fun decodeString(shift: Int, reverse: Boolean, source: String?, offset: Int, length: Int, out: Array<Any?>) {
            // source is never null in this file's calls, so chars is always built from the passed
            // string.
            val chars: CharArray?
            if (source != null) {
                val i3 = decodeCounterB + 125
                decodeCounterA = i3 % 128
                chars = source.toCharArray()
            } else {
                chars = null
            }
            // DecodeState carries index, current and shift between this loop and the reflected
            // helper. The loop body never increments state.index itself, so it advances only if
            // the second reflected call changes it.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = chars!![state.index]
                // Each output character starts as offset plus the source character's code. It is
                // then replaced by what the reflected method returns for that code and decodeKey.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val c = result[position]
                val key = decodeKey
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(c.code, key)
                    // The Method is looked up once under a fixed integer key and then cached, so
                    // later characters and later calls skip loadClass and decodeName.
                    var method = ReflectiveCache.methodCache[-636811389]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectiveCache.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 27,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2578,
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toInt(), b1.toInt(), name)
                        method = cls.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                        ReflectiveCache.methodCache[-636811389] = method
                    }
                    // A null receiver means the looked-up method must be static. Its boxed result
                    // is cast to Char.
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a thrown exception in InvocationTargetException, so the
                    // cause is rethrown to surface the real failure, and the original is rethrown
                    // when there is no cause.
                    throw e.cause ?: e
                }
                result[position] = charValue
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectiveCache.methodCache[698798718]
                    if (method == null) {
                        val classOffset = 44 - TextUtils.indexOf("", "", 0)
                        val classIndex = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1271
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectiveCache.loadClass(
                            classOffset, classIndex,
                            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectiveCache.methodCache[698798718] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift using a temporary copy: for example, "abcde" with shift 2
            // becomes "cdeab". The shift must not exceed length, or arraycopy throws.
            if (shift > 0) {
                val i3 = decodeCounterA + 19
                decodeCounterB = i3 % 128
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val i3 = decodeCounterA + 109
                decodeCounterB = i3 % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val i5 = decodeCounterA + 65
                    decodeCounterB = i5 % 128
                    if (i5 % 2 == 0) {
                        reversed[state.index] = result[length - state.index]
                        try {
                            val args = arrayOf<Any?>(state, state)
                            var method = ReflectiveCache.methodCache[698798718]
                            if (method == null) {
                                val classOffset = View.MeasureSpec.getSize(0) + 44
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val cls = ReflectiveCache.loadClass(
                                    classOffset,
                                    1271 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    (-16777216 - Color.rgb(0, 0, 0)).toChar()
                                ) as Class<*>
                                val b: Byte = -1
                                val b1 = (b + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectiveCache.methodCache[698798718] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Mirrors the position, so index 0 takes the last character. Each step
                        // again calls the cached state helper so that state.index advances.
                        reversed[state.index] = result[length - state.index - 1]
                        try {
                            val args = arrayOf<Any?>(state, state)
                            var method = ReflectiveCache.methodCache[698798718]
                            if (method == null) {
                                val classOffset = TextUtils.indexOf("", "", 0, 0) + 44
                                val classIndex = 1271 - View.resolveSizeAndState(0, 0, 0)
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectiveCache.loadClass(
                                    classOffset, classIndex,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val b: Byte = -1
                                val b1 = (b + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectiveCache.methodCache[698798718] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                val i5 = decodeCounterB + 79
                decodeCounterA = i5 % 128
                result = reversed
            }
            // The result is returned through out[0] because the function returns Unit.
            out[0] = String(result)
        }

        /**
         * Supplies the second integer argument that decodeString passes to its per-character
         * method.
         */
        internal fun initDecodeKey() {
            decodeKey = -1870008738
        }

        // Builds the name of a reflected method from the decode table.
        private fun decodeName(start: Short, count: Int, base: Int, out: Array<Any?>) {
            var value = base + 107
            val last = count * 3
            val table = decodeTable
            var position = start + 4
            val bytes = ByteArray(last + 1)
            var i = -1
            if (table == null) {
                value = position + -last
            }
            while (true) {
                i++
                bytes[i] = value.toByte()
                if (i == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -table!![position]
            }
        }

        /**
         * The table is left empty, which is enough for decodeName only while count stays 0.
         */
        private fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeSeed = 83
        }
    }
}
