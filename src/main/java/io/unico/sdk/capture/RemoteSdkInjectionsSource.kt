/*
 * Fetches SDK injection settings from a remote API and turns the reply into an SdkInjections
 * result. A companion object rebuilds strings at runtime from a character table and a byte array.
 * loadSdkInjections builds the request path with decodeString, takes the base URL from config and
 * forwards params, then maps the typed response into SdkInjections. decodeString finds helper
 * methods through ReflectionLoader, gets their names from decodeBytes and stores each Method in
 * ReflectionLoader.methodCache under a fixed key, so each lookup runs once per key. The
 * companion's static fields are shared by all calls; the init block sets them through
 * initEncodedBytes and initTables before its first decodeString call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements SdkInjectionsSource over the network: factory builds and runs the request, and config
 * supplies the API base URL.
 */
class RemoteSdkInjectionsSource(
    private val factory: RequestBuilder,
    private val config: SdkEnvironment
) : SdkInjectionsSource {

    /**
     * Holds static state shared by every instance; the cursor and index fields are rewritten on
     * each decodeString call.
     */
    companion object {
        /**
         * Source bytes that decodeBytes walks from an offset.
         */
        private var encodedBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * When true, decodeString takes its indices from byteString and returns before it checks
         * the other sources.
         */
        private var useByteIndices: Boolean = false
        /**
         * Passed through a reflectively loaded method to get the key that is subtracted from each
         * table character.
         */
        private var numericKey: Int = 0
        /**
         * Lookup table indexed by decoded positions; decodeString maps every entry into a copy
         * before using it, so this array itself is never changed.
         */
        private var charTable: CharArray? = null
        /**
         * Second choice of index source, reached only when useByteIndices is false.
         */
        private var useStringIndices: Boolean = false
        /**
         * These counters are always stored as a value modulo 128, so they stay in 0..127.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        private var indexC: Int = 0
        private var indexD: Int = 0

        @Deprecated("")
        @JvmField
        var label: String

        /**
         * Order matters: decodeString reads charTable and numericKey, and decodeBytes reads
         * encodedBytes, so both init helpers must run before the first decode.
         */
        init {
            initEncodedBytes()
            cursorA = 0
            cursorB = 1
            indexC = 0
            indexD = 1
            initTables()
            // Passed as the seed, which the byte branch adds to every index before the table
            // lookup.
            val offset = 127 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val out = arrayOfNulls<Any>(1)
            decodeString(null, offset, null, "", out)
            // Interning lets equal decoded strings share one instance.
            label = (out[0] as String).intern()
            val counter = indexC + 111
            indexD = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            keyOffset = 139
        }

        /**
         * Both flags are set to true, so decodeString takes the byte branch and never reaches the
         * other two.
         */
        private fun initTables() {
            useStringIndices = true
            useByteIndices = true
            charTable = charArrayOf()
            numericKey = 224900878
        }

        // Rebuilds a string from the character table, using the indices taken from one of the given sources.
        private fun decodeString(seedIndices: IntArray?, seed: Int, charString: String?, byteString: String?, o: Array<Any?>) {
            // The result comes back through o[0], not a return value; callers pass a one-slot
            // array and cast the slot to String.
            val entryCounter = cursorA + 95
            cursorB = entryCounter % 128
            if (entryCounter % 2 == 0) {
                throw NullPointerException()
            }
            val byteArray = byteString?.toByteArray(charset(""))
            val charArray: CharArray? = if (charString != null) {
                val counter = cursorB + 95
                cursorA = counter % 128
                if (counter % 2 != 0) {
                    charString.toCharArray()
                    throw NullPointerException()
                }
                charString.toCharArray()
            } else {
                null
            }

            // state carries index and limit. In the byte and char branches the loops rely on the
            // reflective call, which gets state twice, to move state.index forward.
            val state = DecodeState()

            var table = charTable
            if (table != null) {
                // Each table code goes through a static method that takes an Int and returns a
                // Char; the results fill a new array.
                val mapped = CharArray(table.size)
                for (position in table.indices) {
                    val counter = cursorA + 65
                    cursorB = counter % 128
                    val code = table[position].code
                    mapped[position] = try {
                        // First use loads the class through ReflectionLoader.loadClass, resolves
                        // the method name with decodeBytes and caches the Method; later calls
                        // reuse the cached Method.
                        var method = ReflectionLoader.methodCache[1989253885]
                        if (method == null) {
                            val type = ReflectionLoader.loadClass(
                                27 - Drawable.resolveOpacity(0, 0),
                                Color.alpha(0) + 2440,
                                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero, minusOne.toShort(), (minusOne + 1).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionLoader.methodCache[1989253885] = method
                        }
                        (method as Method).invoke(null, code) as Char
                    } catch (t: Throwable) {
                        // Unwraps the reflective wrapper, so callers see the underlying exception
                        // instead of InvocationTargetException.
                        throw t.cause ?: t
                    }
                }
                table = mapped
            }

            // The key is computed once per call and applied to every output character.
            val key = try {
                var method = ReflectionLoader.methodCache[2121126195]
                if (method == null) {
                    val type = ReflectionLoader.loadClass(
                        59 - (ViewConfiguration.getTapTimeout() shr 16),
                        1722 - (ViewConfiguration.getTapTimeout() shr 16),
                        View.MeasureSpec.getSize(0).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero, minusOne.toShort(), (-minusOne).toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionLoader.methodCache[2121126195] = method
                }
                (method as Method).invoke(null, numericKey) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            if (useByteIndices) {
                val counter = cursorA + 111
                cursorB = counter % 128
                // Indices are read in reverse: with three bytes, position 0 reads byteArray[2] and
                // position 2 reads byteArray[0].
                state.limit = byteArray!!.size
                val result = CharArray(state.limit)
                state.index = 0
                while (state.index < state.limit) {
                    // Each output character is the table entry at byte plus seed, minus key; for
                    // example, a table code of 100 with key 3 gives 97.
                    result[state.index] = (table!![byteArray[state.limit - 1 - state.index] + seed].code - key).toChar()
                    try {
                        var method = ReflectionLoader.methodCache[-511316555]
                        if (method == null) {
                            val type = ReflectionLoader.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 34,
                                2817 - ExpandableListView.getPackedPositionChild(0L),
                                (Process.getGidForName("") + 1).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero, minusOne.toShort(), (minusOne + 3).toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                o[0] = String(result)
                return
            }

            if (useStringIndices) {
                val counter = cursorA + 105
                cursorB = counter % 128
                val result: CharArray
                // When the counter is even, filling starts at position 1, so result[0] keeps its
                // zero character.
                if (counter % 2 == 0) {
                    state.limit = charArray!!.size
                    result = CharArray(state.limit)
                    state.index = 1
                } else {
                    state.limit = charArray!!.size
                    result = CharArray(state.limit)
                    state.index = 0
                }
                while (state.index < state.limit) {
                    // Unlike the byte branch, this branch subtracts the seed from the character
                    // code before the table lookup.
                    result[state.index] = (table!![charArray[state.limit - 1 - state.index].code - seed].code - key).toChar()
                    try {
                        var method = ReflectionLoader.methodCache[-511316555]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionLoader.loadClass(
                                35 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2818,
                                TextUtils.getOffsetBefore("", 0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero, minusOne.toShort(), (minusOne + 3).toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                o[0] = String(result)
                return
            }

            // Fallback source. seedIndices must be non-null here, and this loop moves state.index
            // itself instead of calling the reflective method.
            state.limit = seedIndices!!.size
            val result = CharArray(state.limit)
            state.index = 0
            while (state.index < state.limit) {
                val counter = cursorB + 45
                cursorA = counter % 128
                result[state.index] = (table!![seedIndices[state.limit - 1 - state.index] - seed].code - key).toChar()
                state.index++
            }
            o[0] = String(result)
        }

        // Builds a short string by walking the encoded bytes backwards from the given limit.
        private fun decodeBytes(seed: Byte, start: Short, limit: Short, o: Array<Any?>) {
            // count is seed times four; every shown call passes seed 0, so resultBytes has one
            // slot, last is 0 and the loop writes one byte and returns at once.
            var index = limit + 109
            var byteIndex = start + 4
            val bytes = encodedBytes
            val count = seed * 4
            val resultBytes = ByteArray(1 - count)
            val last = 0 - count
            var idx = -1
            // If encodedBytes is null, the starting value is shifted down by byteIndex instead of
            // being read from the array.
            if (bytes == null) {
                idx = -1
                index = -byteIndex + index
            }

            while (true) {
                idx++
                resultBytes[idx] = index.toByte()
                if (idx == last) {
                    // ISO_8859_1 maps each byte to exactly one character, so the string length
                    // equals the byte count.
                    o[0] = String(resultBytes, Charsets.ISO_8859_1)
                    return
                }
                byteIndex++
                index = -bytes!![byteIndex] + index
            }
        }
    }

    /**
     * Returns Success with the mapped injections, or Failure if building, running or casting the
     * request throws an Exception.
     */
    override suspend fun loadSdkInjections(params: Map<String, String>): RequestResult<SdkInjections> = try {
        val response = factory.baseUrl(config.apiUrl())
            .path(run {
                // The path is decoded again on every call, and interning keeps a single copy of
                // it.
                val offset = 127 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                val out = arrayOfNulls<Any>(1)
                decodeString(null, offset, null, "", out)
                (out[0] as String).intern()
            })
            .parameters(params)
            .execute(SdkResponses.InjectionsResponse::class.java) as SdkResponses.InjectionsResponse
        // Missing strings become empty and missing options become false, so a partial response
        // still yields Success.
        response.let {
            SdkInjections(
                it.primaryValue() ?: "",
                it.secondaryValue() ?: "",
                it.options()?.primaryEnabled() ?: false,
                it.options()?.secondaryEnabled() ?: false,
                it.options()?.tertiaryEnabled() ?: false
            )
        }
            .run { RequestResult.Success<SdkInjections>(this) }
    } catch (e: Exception) {
        // Every caught Exception gives the same Failure with a fixed code, and the original cause
        // is dropped.
        RequestResult.Failure(RequestError("", 73300))
    }
}
