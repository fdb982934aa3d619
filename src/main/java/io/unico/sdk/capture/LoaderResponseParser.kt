/*
 * Serializes a request object to JSON with Gson, runs it through the loader, and splits four
 * string fields of the JSON reply into two result parts. The field names are not literals: a
 * companion decode routine builds each one at runtime. It unpacks int blocks into chars, runs them
 * through a 16-round Feistel network keyed by a reflectively transformed key schedule, and cuts
 * the output to a requested length. The companion's init block must finish first, because it fills
 * the name table and key schedule that decode and readName read and resets the shared counters
 * they update.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import java.lang.reflect.Method
import org.json.JSONObject

/**
 * The loader is the only per-instance state; all decoding state lives in the companion, so every
 * parser instance shares it.
 */
class LoaderResponseParser constructor(private val loader: UnicoCheckLoaderloadSdkInjections17) {

    /**
     * A null reply from the loader becomes an empty string, which JSONObject rejects with a
     * JSONException; each getString also throws if its decoded key is absent from the reply.
     */
    fun requestPair(data: Any): Pair<FirstResponsePart, SecondResponsePart> {
        val gson = Gson()
        val json = gson.toJson(data)

        val response = JSONObject(loader.execute(UnicoCheckLoaderloadSdkInjections18(json)) ?: "")

        // Each decode call writes its text into slot 0 of a one-element array, which is then cast
        // to String and interned.
        val firstKey = arrayOfNulls<Any>(1)
        decode(intArrayOf(), TextUtils.getTrimmedLength("") + 9, firstKey)
        val firstValue = response.getString((firstKey[0] as String).intern())

        val secondKey = arrayOfNulls<Any>(1)
        // Color.alpha(0) is 0, so this key is decoded with a length of 10.
        decode(intArrayOf(), Color.alpha(0) + 10, secondKey)
        val secondValue = response.getString((secondKey[0] as String).intern())

        val thirdKey = arrayOfNulls<Any>(1)
        decode(intArrayOf(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 11, thirdKey)
        val thirdValue = response.getString((thirdKey[0] as String).intern())

        val fourthKey = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 11 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L), fourthKey)
        val fourthValue = response.getString((fourthKey[0] as String).intern())

        // The first two values build FirstResponsePart and the last two build SecondResponsePart,
        // in the order they were read.
        val firstPart = FirstResponsePart(firstValue, secondValue)
        val secondPart = SecondResponsePart(thirdValue, fourthValue)
        return Pair(firstPart, secondPart)
    }

    private companion object {
        /**
         * Byte table that readName walks to build reflective method names.
         */
        private var nameTable: ByteArray? = null
        private var nameTableMarker = 0
        /**
         * Source words for the round keys; decode dereferences it with !!, so it must be set
         * before any decode call.
         */
        private var keySchedule: IntArray? = null
        /**
         * Counters that decode rewrites as it runs; init resets them to 0 and 1 before the first
         * decode.
         */
        private var decodeCounter = 0
        private var decodeSeed = 0
        private var initCounter = 0
        private var initSeed = 0

        /**
         * Four strings decoded once at class load and exposed as JVM static fields.
         */
        @JvmField
        var firstLabel: String

        @JvmField
        var secondLabel: String

        @JvmField
        var thirdLabel: String

        @JvmField
        var fourthLabel: String

        /**
         * The table and schedule are set before any decode call, since the label decodes below
         * read both.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeSeed = 1
            initCounter = 0
            initSeed = 1
            initKeySchedule()

            val first = arrayOfNulls<Any>(1)
            decode(intArrayOf(), (ViewConfiguration.getScrollBarSize() shr 8) + 10, first)
            firstLabel = (first[0] as String).intern()

            val second = arrayOfNulls<Any>(1)
            // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the length here is
            // -16777205 + 16777216 = 11.
            decode(intArrayOf(), -16777205 - Color.rgb(0, 0, 0), second)
            secondLabel = (second[0] as String).intern()

            val third = arrayOfNulls<Any>(1)
            decode(intArrayOf(), 11 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), third)
            thirdLabel = (third[0] as String).intern()

            val fourth = arrayOfNulls<Any>(1)
            decode(intArrayOf(), ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 10, fourth)
            fourthLabel = (fourth[0] as String).intern()

            // initSeed was set to 1 above, so check is 62 and initCounter becomes 62; 62 is even,
            // so the throw is skipped.
            val check = initSeed + 61
            initCounter = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes packed char blocks with a 16-round Feistel network; the text goes to out[0].
        private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            // The state object carries the current left and right halves plus the index of the
            // next int pair in data.
            val state = CipherState()
            val block = CharArray(4)
            // Two chars are produced per input int; the returned string keeps only the first
            // length chars.
            val result = CharArray(data.size * 2)

            // If a schedule exists, each word is passed through a static int-to-int method. The
            // method is found by reflection and cached under a fixed id, so later calls skip the
            // lookup. Exceptions from invoke are rethrown as their cause when one is present.
            var keys = keySchedule
            if (keys != null) {
                val count = keys.size
                val transformed = IntArray(count)
                for (index in 0 until count) {
                    decodeCounter = (decodeSeed + 1) % 128
                    val word = try {
                        var method = ReflectiveLoader.methodCache.get(317792223)
                        if (method == null) {
                            val type = ReflectiveLoader.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 52,
                                2123 - Color.red(0),
                                Color.blue(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            readName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveLoader.methodCache.put(317792223, method)
                        }
                        (method as Method).invoke(null, keys[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = word
                }
                keys = transformed
            }
            // If keySchedule is null, the !! throws NullPointerException here.
            val size = keys!!.size
            val roundKeys = IntArray(size)

            // A second pass applies the same cached transform to a fresh copy, and its first size
            // words become roundKeys.
            var copySource = keySchedule
            if (copySource != null) {
                val count = copySource.size
                val transformed = IntArray(count)
                for (index in 0 until count) {
                    val word = try {
                        var method = ReflectiveLoader.methodCache.get(317792223)
                        if (method == null) {
                            val type = ReflectiveLoader.loadClass(
                                TextUtils.indexOf("", "", 0) + 52,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2123,
                                Color.blue(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            readName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveLoader.methodCache.put(317792223, method)
                        }
                        (method as Method).invoke(null, copySource[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = word
                }
                copySource = transformed
            }
            System.arraycopy(copySource, 0, roundKeys, 0, size)

            // The loop returns only once state.index reaches data.size; nothing in this method
            // advances the index except passing state to the reflective call at the end of each
            // block.
            state.index = 0
            var step = decodeSeed + 107
            while (true) {
                decodeCounter = step % 128
                if (state.index >= data.size) {
                    out[0] = String(result, 0, length)
                    return
                }
                decodeSeed = (decodeCounter + 61) % 128

                // Each int splits into a high and a low 16-bit char, and the four chars are
                // rejoined into 32-bit left and right halves.
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                CipherState.prepareKey(roundKeys)

                // Each round XORs left with its round key and feeds the result through
                // roundFunction. A cached reflective method combines that value with state to give
                // the new right half, and the old right moves to left. Indexes 16 and 17 are read
                // afterwards, so roundKeys needs at least 18 entries.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val next = try {
                        var method = ReflectiveLoader.methodCache.get(2090314269)
                        if (method == null) {
                            val type = ReflectiveLoader.loadClass(
                                46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                1938 - TextUtils.indexOf("", '0', 0, 0),
                                (61820 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            readName(0, 0, 1, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectiveLoader.methodCache.put(2090314269, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }

                // Undoes the final round's swap, then XORs the halves with the last two round
                // keys.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]

                // ushr takes the high 16 bits without sign extension before each half is split
                // back into two chars.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                CipherState.prepareKey(roundKeys)

                // Because state.index counts ints and each int yields two chars, the block lands
                // at state.index * 2 through state.index * 2 + 3.
                result[state.index * 2] = block[0]
                result[state.index * 2 + 1] = block[1]
                result[state.index * 2 + 2] = block[2]
                result[state.index * 2 + 3] = block[3]

                // A third cached reflective method, given state for both arguments, runs after
                // every block before the next iteration.
                try {
                    var method = ReflectiveLoader.methodCache.get(-354853043)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = (ReflectiveLoader.loadClass(
                            62 - elapsedRealtimeNanos.compareTo(0L),
                            (ViewConfiguration.getTapTimeout() shr 16) + 3289,
                            (43519 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-354853043, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // This value sets decodeCounter at the top of the next iteration.
                step = decodeSeed + 123
            }
        }

        private fun initKeySchedule() {
            // Sets the schedule that decode reads; it has to be non-null before decode runs, or
            // the !! in decode throws.
            keySchedule = intArrayOf()
        }

        // Builds a reflective method name from the byte table, one byte per char.
        private fun readName(lengthSeed: Int, offset: Short, start: Byte, out: Array<Any?>) {
            // With lengthSeed 0, as in both calls from decode, length is 1, so the loop writes one
            // byte and returns without reading the table.
            val length = lengthSeed * 2 + 1
            var value = start * 3 + 115
            val table = nameTable
            var position = offset * 2 + 4
            val bytes = ByteArray(length)
            var written: Int
            // Without a table, the starting value and read position are recomputed from position
            // and length; with a table they stay as computed.
            if (table == null) {
                val next = position + 1
                written = 0
                value = -position + length
                position = next
            } else {
                written = 0
            }
            // Each byte after the first is the previous value minus the next table byte;
            // ISO_8859_1 maps each byte to exactly one char.
            while (true) {
                val count = written + 1
                bytes[written] = value.toByte()
                if (count == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                position++
                written = count
                value = -delta + value
            }
        }

        /**
         * Runs first in init so the table is ready before any label is decoded.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableMarker = 191
        }
    }

}
