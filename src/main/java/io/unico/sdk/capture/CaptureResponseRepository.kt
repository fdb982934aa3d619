/*
 * Sends an encoded capture to a configured host and returns the parsed CaptureResponse, falling
 * back to an empty CaptureResponse when the result is null or any Exception is thrown. fetch
 * encodes the output of captureSource, builds the request from the host, the path stringB and a
 * one-entry body keyed by stringA, and executes it. Both strings are built once in the companion's
 * init block by decodeString, which calls decodeBytes to produce method names, looks those methods
 * up through DynamicLoader and caches them. Counter fields in the companion are shared by every
 * instance and are updated on each fetch and decode call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Holds no per-instance state beyond the three injected collaborators, so every counter it reads
 * or writes lives in the companion and is shared across instances.
 */
class CaptureResponseRepository(private val selfieClient: HttpRequestBuilder, private val configProvider: HostConfig, private val captureSource: CaptureProvider) : CaptureResponseSource {
    override suspend fun fetch(): CaptureResponse {
        // Runs outside the try block, so an exception from capture() or PayloadEncoder.encode
        // reaches the caller instead of becoming an empty response.
        val payload = PayloadEncoder.encode(captureSource.capture())
        try {
            // The request body is a fresh mutable map with the encoded payload as its single
            // value.
            val result = selfieClient.withBaseUrl(configProvider.host())
                .withPath(stringB)
                .withBody(mutableMapOf(stringA to payload))
                .execute(CaptureResponse::class.java)
            // A null result is turned into a new empty CaptureResponse rather than being returned
            // as null.
            if (result == null) {
                return CaptureResponse()
            }
            // Counter check; an even value ends in the empty response below
            val counter = stateA + 65
            stateB = counter % 128
            if (counter % 2 != 0) {
                return result as CaptureResponse
            }
            result as CaptureResponse
            throw NullPointerException()
        } catch (e: Exception) {
            return CaptureResponse()
        }
    }

    /**
     * All fields here are static to the enclosing class and are initialized together with the init
     * block below when the class is first loaded.
     */
    private companion object {
        private var decodeKey: ByteArray? = byteArrayOf()
        /**
         * Read only when building the second reflective method name: 39 and 0x1d gives 5, and 5 -
         * 5 gives 0 for both the count and the offset.
         */
        private var decodeKeyOffset: Int = 39
        private var keyChars: CharArray? = charArrayOf()
        private var keyChar: Char = '\ue9a7'
        /**
         * counterA and stateB are written by the arithmetic steps but never read in the shown
         * code. counterB and stateA are read and keep the values set in init.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1

        @Deprecated(message = "")
        internal lateinit var stringA: String

        @Deprecated(message = "")
        internal lateinit var stringB: String

        /** Builds a string from running sums over [decodeKey], one byte per character. */
        private fun decodeBytes(start: Int, count: Int, offset: Byte, out: Array<Any?>) {
            val source = decodeKey
            var value = start + 66
            val last = count * 2
            // Starts one below the first index read, because the loop increments sourceIndex
            // before each read. For example, offset 0 reads source[4], source[5] and so on.
            var sourceIndex = 3 - offset * 2
            val bytes = ByteArray(last + 1)
            var index = -1
            if (source == null) {
                value = sourceIndex + last
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes the low 8 bits of a character
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                sourceIndex++
                value += source!![sourceIndex]
            }
        }

        /** Decodes a string with a grid cipher over [keyChars], helped by methods looked up through [DynamicLoader]. */
        private fun decodeString(length: Int, encoded: String?, key: Byte, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                val counter = counterB + 81
                counterA = counter % 128
                // Because counterB stays 1, counter is 82. That value is even, so the throwing
                // branch is skipped.
                if (counter % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            val state = CipherState()
            var tables = keyChars

            // When keyChars is set, each grid character is first mapped through the reflectively
            // loaded single-int method, and the grid is replaced by the mapped copy.
            if (tables != null) {
                val resultTable = CharArray(tables.size)
                for (idx in tables.indices) {
                    resultTable[idx] = try {
                        // Reflective lookups are cached by integer key, so the class load and
                        // getMethod run only on the first call for each key.
                        var method = DynamicLoader.cache.get(2012443835)
                        if (method == null) {
                            val type = DynamicLoader.loadClass(
                                29 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                3000 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val offset: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(56, offset.toInt(), offset, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            DynamicLoader.cache.put(2012443835, method)
                        }
                        (method as Method).invoke(null, tables[idx].code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException. Rethrowing the cause lets callers see the
                        // original exception.
                        throw e.cause ?: e
                    }
                }
                tables = resultTable
            }

            // The mapped keyChar code is the grid width. Every index below is row * width +
            // column.
            val baseChar = try {
                var method = DynamicLoader.cache.get(2012443835)
                if (method == null) {
                    val type = DynamicLoader.loadClass(
                        29 - Color.red(0),
                        Drawable.resolveOpacity(0, 0) + 3000,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                    ) as Class<*>
                    val offset: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(56, offset.toInt(), offset, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    DynamicLoader.cache.put(2012443835, method)
                }
                (method as Method).invoke(null, keyChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairLength: Int
            // An odd length leaves the last character outside any pair, so it is only shifted down
            // by key here and later XORed with the rest.
            if (length % 2 != 0) {
                val counter = counterB + 35
                counterA = counter % 128
                pairLength = length - 1
                result[pairLength] = (chars!![pairLength].code - key).toChar()
            } else {
                pairLength = length
            }

            // Walks the input two characters at a time, writing both result slots for each pair
            // before advancing index by 2.
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    val counter = counterB + 107
                    counterA = counter % 128
                    state.first = chars!![state.index]
                    state.second = chars[state.index + 1]
                    // A pair of identical characters bypasses the grid, and each character is just
                    // reduced by key.
                    if (state.first == state.second) {
                        result[state.index] = (state.first.code - key).toChar()
                        result[state.index + 1] = (state.second.code - key).toChar()
                    } else {
                        // The branches below compare this value with state.col2 and then read the
                        // row and column fields of state.
                        val column = try {
                            var method = DynamicLoader.cache.get(-1628500186)
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val type = DynamicLoader.loadClass(
                                    29 - View.MeasureSpec.getSize(0),
                                    TextUtils.getOffsetAfter("", 0) + 3113,
                                    (cpuTime.sign + 26765).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first.toInt(), second.toInt(), second, name)
                                method = type.getMethod(
                                    name[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                DynamicLoader.cache.put(-1628500186, method)
                            }
                            (method as Method).invoke(
                                null, state, state, baseChar.code, state, state, baseChar.code, state,
                                state, baseChar.code, state, state, baseChar.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        if (column == state.col2) {
                            val firstIndex = try {
                                var method = DynamicLoader.cache.get(649808315)
                                if (method == null) {
                                    val type = DynamicLoader.loadClass(
                                        27 - Color.argb(0, 0, 0, 0),
                                        2632 - TextUtils.lastIndexOf("", '0', 0),
                                        KeyEvent.normalizeMetaState(0).toChar()
                                    ) as Class<*>
                                    val first = (decodeKeyOffset and 0x1d).toByte()
                                    val second = (first - 5).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(first.toInt(), second.toInt(), second, name)
                                    method = type.getMethod(
                                        name[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    DynamicLoader.cache.put(649808315, method)
                                }
                                (method as Method).invoke(
                                    null, state, state, baseChar.code, baseChar.code, state, state,
                                    baseChar.code, baseChar.code, state, baseChar.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // In the matching-column case, only the first index comes from the
                            // reflective call. The second is computed directly from row2 and col2.
                            val secondIndex = state.row2 * baseChar.code + state.col2
                            result[state.index] = tables!![firstIndex]
                            result[state.index + 1] = tables[secondIndex]
                        } else if (state.row1 == state.row2) {
                            // Shifts each column left by one with wraparound. With width 5, column
                            // 0 becomes 4 and column 3 becomes 2.
                            state.col1 = (state.col1 + baseChar.code - 1) % baseChar.code
                            state.col2 = (state.col2 + baseChar.code - 1) % baseChar.code
                            val firstIndex = state.row1 * baseChar.code + state.col1
                            val secondIndex = state.row2 * baseChar.code + state.col2
                            result[state.index] = tables!![firstIndex]
                            result[state.index + 1] = tables[secondIndex]
                        } else {
                            // Swaps columns across the rectangle corners. With width 5, row1 1,
                            // col1 2, row2 3 and col2 0, the indices are 1 * 5 + 0 = 5 and 3 * 5 +
                            // 2 = 17.
                            val firstIndex = state.row1 * baseChar.code + state.col2
                            val secondIndex = state.row2 * baseChar.code + state.col1
                            result[state.index] = tables!![firstIndex]
                            result[state.index + 1] = tables[secondIndex]
                        }
                    }
                    state.index += 2
                }
            }

            for (counter in 0 until length) {
                val next = counterB + 87
                counterA = next % 128
                // Applied to every position after the grid step, including the odd trailing
                // character and the identical-pair characters.
                result[counter] = (result[counter].code xor 0x359a).toChar()
            }

            out[0] = String(result)
        }


        /**
         * Resets the counters before decoding, because decodeString reads counterB and fetch later
         * reads stateA.
         */
        init {
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            val ss1 = arrayOfNulls<Any>(1)
            decodeString(4 - MotionEvent.axisFromString(""), "", (93 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toByte(), ss1)
            // The decoded strings are interned and assigned once here. fetch reads them as the
            // body key and the request path.
            stringA = (ss1[0] as String).intern()
            val ss2 = arrayOfNulls<Any>(1)
            decodeString(7 + ExpandableListView.getPackedPositionForChild(0, 0).sign, "", (View.combineMeasuredStates(0, 0) + 111).toByte(), ss2)
            stringB = (ss2[0] as String).intern()
            // Sets stateA to 10 from stateB = 1, which fixes the counter value that fetch
            // computes.
            val counter = stateB + 9
            stateA = counter % 128
        }
    }

}
