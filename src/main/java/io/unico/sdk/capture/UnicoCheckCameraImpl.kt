/*
 * Supplies a camera check result by fetching a response from the injected CameraCheckDataSource
 * and converting it with CameraCheckMapper. loadResult is the public entry point; before fetching
 * it updates two companion call counters and throws NullPointerException when their sum is even.
 * The companion also holds a block decoder, decodeBlocks, which unpacks the encodedKeys table
 * through reflectively loaded helpers and runs each 64-bit input block through sixteen rounds, and
 * a helper, decodeReflectName, that builds the reflective method names from reflectNameTable.
 * initKeyTable must run in the companion init before either decoder reads reflectNameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class UnicoCheckCameraImpl(
    private val source: CameraCheckDataSource
) :
    CameraCheckRepository {

    override suspend fun loadResult(): CameraCheckResult {
        val invalidateHandler = 2 % 2
        val entry = loadCallCounter + 37
        loadCallState = entry % 128
        // On the first call the counter is 0, so 0 + 37 = 37 is odd and no exception is thrown;
        // the write below sets loadCallCounter to (37 + 101) % 128 = 10.
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        val next = loadCallState + 101
        loadCallCounter = next % 128
        val nextParity = next % 2

        // Suspends until the data source returns; any failure it raises reaches the caller
        // unchanged.
        val result = source.fetchResponse()

        // Mapping stays in CameraCheckMapper, so this class only orders the fetch and the
        // conversion.
        return CameraCheckMapper.toResult(result)
    }

    private companion object {
        private var reflectNameTable: ByteArray? = null

        private var reflectNameSeed: Int = 0

        private var blockCipherCounter: Int = 0

        private var blockCipherState: Int = 0

        private var loadCallCounter: Int = 0

        private var loadCallState: Int = 0

        /**
         * Packed key words; each entry goes through the reflective helper before use as a round
         * key.
         */
        private var encodedKeys: IntArray? = null

        init {
            initKeyTable()
            blockCipherCounter = 0
            blockCipherState = 1
            loadCallCounter = 0
            loadCallState = 1
            // Set last in init, after the counters, so decodeBlocks never sees the table
            // uninitialized.
            encodedKeys = intArrayOf()
        }

        @JvmStatic
        private fun initKeyTable() {
            reflectNameTable = byteArrayOf()
            reflectNameSeed = 172
        }

        // Decodes a string from 64-bit blocks with a 16-round Feistel network over the unpacked key table.
        @JvmStatic
        private fun decodeBlocks(input: IntArray, length: Int, out: Array<Any?>) {
            val unused = 2 % 2
            val state = BlockCipherState()
            val block = CharArray(4)
            val chars = CharArray(input.size * 2)
            // A null table skips unpacking, and the keys!! below would then throw.
            var keys = encodedKeys
            if (keys != null) {
                val count = keys.size
                val unpacked = IntArray(count)
                var index = 0
                while (index < count) {
                    val entry = keys[index]
                    val value = try {
                        // Cached under the same key as the second unpacking loop, so whichever
                        // loop runs first pays for the lookup.
                        var method = MethodCache.methods.get(317792223)
                        if (method == null) {
                            val classId = 52 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val type = MethodCache.loadClass(
                                classId,
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 2122,
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>
                            val first = 0.toByte()
                            val second = first
                            val name = arrayOfNulls<Any>(1)
                            // With all-zero arguments, decodeReflectName writes one byte of value
                            // 115 and reads no table entry.
                            decodeReflectName(first, second.toShort(), second, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            MethodCache.methods.put(317792223, method)
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    unpacked[index] = value
                    index++
                    val counter = blockCipherCounter + 1
                    blockCipherState = counter % 128
                    val parity = counter % 2
                }
                keys = unpacked
            }
            // The rounds read indices 0 to 17, so the unpacked table needs at least 18 entries.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            var copies = encodedKeys
            if (copies != null) {
                val copyCount = copies.size
                val unpackedCopies = IntArray(copyCount)
                val counter = blockCipherCounter + 53
                blockCipherState = counter % 128
                val parity = counter % 2
                for (index in 0 until copyCount) {
                    val entry = copies[index]
                    val value = try {
                        var method = MethodCache.methods.get(317792223)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = MethodCache.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 52,
                                Color.argb(0, 0, 0, 0) + 2123,
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>
                            val first = 0.toByte()
                            val second = first
                            val name = arrayOfNulls<Any>(1)
                            decodeReflectName(first, second.toShort(), second, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            MethodCache.methods.put(317792223, method)
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    unpackedCopies[index] = value
                }
                copies = unpackedCopies
            }
            // The round keys come from the second unpacked array; the first result only sets
            // keyCount.
            System.arraycopy(copies, 0, roundKeys, 0, keyCount)
            state.position = 0
            while (state.position < input.size) {
                // Each pair of input ints is one 64-bit block, split into four 16-bit chars, so
                // input.size must be even.
                block[0] = (input[state.position] shr 16).toChar()
                block[1] = input[state.position].toChar()
                block[2] = (input[state.position + 1] shr 16).toChar()
                block[3] = input[state.position + 1].toChar()
                // Left takes the high 32 bits from the first int, right takes the low 32 bits from
                // the second.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Called again after the block, so the pair brackets each block's rounds and each
                // block starts from the same key arrangement.
                BlockCipherState.reverseKeys(roundKeys)
                for (round in 0 until 16) {
                    val counter = blockCipherState + 25
                    blockCipherCounter = counter % 128
                    val parity = counter % 2
                    // Each round XORs left with its round key, passes it through roundFunction,
                    // lets the helper combine the result with the state, then shifts right into
                    // left and the helper's value into right.
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val value = try {
                        var method = MethodCache.methods.get(2090314269)
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                View.MeasureSpec.getSize(0) + 46,
                                -16775277 - Color.rgb(0, 0, 0),
                                (61820 - KeyEvent.keyCodeFromString("")).toChar()
                            ) as Class<*>
                            val first = 0.toByte()
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeReflectName(first, second.toShort(), (second - 1).toByte(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            MethodCache.methods.put(2090314269, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // Swapping back undoes the exchange left by the last round before the two final
                // key XORs.
                val swapped = state.left
                state.left = state.right
                state.right = swapped
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                val finalLeft = state.left
                val finalRight = state.right
                // Unsigned shifts keep the top 16 bits clean when the halves split back into
                // chars.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.reverseKeys(roundKeys)
                // Output starts at position * 2, so the block at position 2 fills chars 4 through
                // 7.
                chars[state.position * 2] = block[0]
                chars[state.position * 2 + 1] = block[1]
                chars[state.position * 2 + 2] = block[2]
                chars[state.position * 2 + 3] = block[3]
                // The loop never advances state.position itself, so the next block depends on this
                // helper moving it.
                try {
                    var method = MethodCache.methods.get(-354853043)
                    if (method == null) {
                        val classId = (Process.myPid() shr 22) + 61
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (MethodCache.loadClass(
                            classId,
                            3289 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            (43519 - View.getDefaultSize(0, 0)).toChar()
                        ) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-354853043, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Trims padding: four input ints give eight chars, and a length of 7 drops the last
            // one.
            out[0] = String(chars, 0, length)
        }

        // Builds a helper method name from the byte table.
        @JvmStatic
        private fun decodeReflectName(base: Byte, start: Short, size: Byte, out: Array<Any?>) {
            // For start 1 and size 0, as in the round helper lookup, value is 118 and last is 0,
            // giving a one-byte name.
            var value = start * 3 + 115
            var index = 4 - base * 3
            val last = size * 4
            val table = reflectNameTable
            val bytes = ByteArray(last + 1)
            var position: Int
            // With no table, the first byte becomes last minus the starting index and index moves
            // past that slot.
            if (table == null) {
                val previous = index
                position = 0
                index++
                value = last + -previous
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // The hibyte constructor with 0 maps each byte to a char with a zero high
                    // byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                val delta = table!![index]
                index++
                value += -delta
            }
        }
    }
}
