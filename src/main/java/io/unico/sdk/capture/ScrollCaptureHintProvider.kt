/*
 * Supplies a DefaultInfoSource by looking up InfoSource in ServiceLocator and casting the result.
 * It also builds strings at run time: decrypt turns int arrays into text using round keys derived
 * from keys, and decodeString builds reflective method names from stringBytes. Every public and
 * private method first advances the shared counters opStateA to opStateD (each kept in 0..127 by %
 * 128), and the parity of the new value picks a branch. Because the counters live in the
 * companion, every call from any caller changes the branches that later calls take.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the function type lets callers pass INSTANCE wherever a () -> DefaultInfoSource is
 * expected.
 */
internal class ScrollCaptureHintProvider : () -> DefaultInfoSource {

    override fun invoke(): DefaultInfoSource {
        // Example: right after the companion init opStateD is 1, so the counter is 22, opStateC
        // becomes 22, and the even value takes the returning path.
        val counter = opStateD + 21
        opStateC = counter % 128
        if (counter % 2 != 0) {
            createInfo()
            throw NullPointerException()
        }
        return createInfo()
    }

    fun createInfo(): DefaultInfoSource {
        // Continuing the trace: 22 + 17 = 39, which is odd, so the resolve-and-return path below
        // runs and opStateD becomes 39.
        val counter = opStateC + 17
        opStateD = counter % 128
        if (counter % 2 == 0) {
            ServiceLocator.resolve(InfoSource::class)
            throw NullPointerException()
        }
        val resolved = ServiceLocator.resolve(InfoSource::class)
            ?: run {
                val simpleName = InfoSource::class.simpleName
                val message = arrayOfNulls<Any>(1)
                // Color.argb(0, 0, 0, 0) is 0, so decrypt is asked for 28 chars.
                decrypt(intArrayOf(), 28 - Color.argb(0, 0, 0, 0), message)
                throw NotImplementedError(
                    "$simpleName" + (message[0] as String).intern()
                )
            }
        // The second cast throws ClassCastException if the registered InfoSource is not a
        // DefaultInfoSource.
        val service = resolved as InfoSource
        val check = opStateD + 51
        opStateC = check % 128
        if (check % 2 != 0) {
            val info = service as DefaultInfoSource
            throw NullPointerException()
        }
        return service as DefaultInfoSource
    }

    /**
     * State here is static and shared by all instances and all calls; the counters change on every
     * call and are never reset after init.
     */
    internal companion object {
        private var seedValue = 0
        /**
         * Read only by decodeString, which indexes into it while building method names.
         */
        private var stringBytes: ByteArray? = null
        private var opStateA: Int = 0

        private var opStateB: Int = 1

        private var opStateC: Int = 0

        private var opStateD: Int = 1
        /**
         * Raw key words; decrypt reads them twice, once per transform pass.
         */
        private var keys: IntArray? = null

        val INSTANCE: ScrollCaptureHintProvider

        /**
         * initStringBytes and initKeys must run before any decrypt or decodeString call, because
         * both read these arrays.
         */
        init {
            seedValue = 0
            initStringBytes()
            opStateA = 0
            opStateB = 1
            opStateC = 0
            opStateD = 1
            initKeys()
            INSTANCE = ScrollCaptureHintProvider()
            val check = opStateD + 97
            opStateC = check % 128
            if (check % 2 != 0) {
                val unused = 86 / 0
            }
        }

        private fun initStringBytes() {
            stringBytes = byteArrayOf()
            // keyTransformMethod uses the low three bits of this seed: 217 and 7 gives 1.
            seedValue = 217
        }

        private fun initKeys() {
            keys = intArrayOf()
        }

        /**
         * Decodes [length] chars from [encoded] into [out]. Words are deciphered in pairs over
         * 16 rounds, using [keys] remapped through reflectively loaded helpers.
         */
        private fun decrypt(encoded: IntArray, length: Int, out: Array<Any?>) {
            // state carries the two 32-bit halves and the block index shared with the reflective
            // round and advance calls.
            val state = CipherState()
            val block = CharArray(4)
            // Each encoded int yields two 16-bit chars, so output holds twice as many chars as
            // there are ints.
            val output = CharArray(encoded.size * 2)
            // This first transformed copy is used only to set the size of roundKeys.
            var keyCopy = keys
            if (keyCopy != null) {
                val size = keyCopy.size
                val transformed = IntArray(size)
                val entryCounter = opStateA + 9
                opStateB = entryCounter % 128
                for (index in 0 until size) {
                    val step = opStateB + 115
                    opStateA = step % 128
                    val key = keyCopy[index]
                    transformed[index] = unwrapped {
                        keyTransformMethod {
                            ReflectionLoader.loadClass(
                                ExpandableListView.getPackedPositionType(0L) + 52,
                                2123 - TextUtils.indexOf("", ""),
                                Color.red(0).toChar()
                            ) as Class<*>
                        }.invoke(null, key) as Int
                    }
                }
                keyCopy = transformed
            }
            // Throws if keys was never set.
            val size = keyCopy!!.size
            val roundKeys = IntArray(size)
            var source = keys
            if (source != null) {
                val copyCounter = opStateB + 35
                opStateA = copyCounter % 128
                val transformed: IntArray
                var index: Int
                val count: Int
                // The parity of copyCounter picks the starting index, 1 or 0.
                if (copyCounter % 2 != 0) {
                    count = source.size
                    transformed = IntArray(count)
                    index = 1
                } else {
                    count = source.size
                    transformed = IntArray(count)
                    index = 0
                }
                while (index < count) {
                    val step = opStateA + 97
                    opStateB = step % 128
                    // Even steps double the index, for example 1 to 2 to 4; odd steps move it by
                    // one.
                    if (step % 2 == 0) {
                        val key = source[index]
                        transformed[index] = unwrapped {
                            keyTransformMethod {
                                ReflectionLoader.loadClass(
                                    52 - View.MeasureSpec.getSize(0),
                                    2122 - android.os.Process.getGidForName(""),
                                    (-1 - TextUtils.indexOf("", '0')).toChar()
                                ) as Class<*>
                            }.invoke(null, key) as Int
                        }
                        index = index shl 1
                    } else {
                        val key = source[index]
                        transformed[index] = unwrapped {
                            keyTransformMethod {
                                val minVolume = AudioTrack.getMinVolume()
                                ReflectionLoader.loadClass(
                                    52 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    2123 - (android.os.Process.myPid() shr 22),
                                    View.getDefaultSize(0, 0).toChar()
                                ) as Class<*>
                            }.invoke(null, key) as Int
                        }
                        index++
                    }
                }
                source = transformed
            }
            // Both arrays come from keys, so their lengths match and the copy fills roundKeys.
            System.arraycopy(source, 0, roundKeys, 0, size)
            state.index = 0
            val loopCounter = opStateB + 65
            opStateA = loopCounter % 128
            // Each pass consumes two ints. encoded must have an even size, or reading state.index
            // + 1 fails on the last word.
            while (state.index < encoded.size) {
                // Splits each int into its high and low 16 bits; for example 0x00410042 gives
                // chars 0x0041 and 0x0042.
                block[0] = (encoded[state.index] shr 16).toChar()
                block[1] = encoded[state.index].toChar()
                block[2] = (encoded[state.index + 1] shr 16).toChar()
                block[3] = encoded[state.index + 1].toChar()
                // Rebuilds the two 32-bit halves from the four chars, so left and right equal the
                // two original ints.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // permuteKeys runs once before and once after each block, so roundKeys changes
                // from block to block.
                CipherState.permuteKeys(roundKeys)
                // Each round mixes left with a round key, passes the result through roundFunction
                // and the reflective call, then shifts the halves. roundKeys needs at least 18
                // entries, because indices 16 and 17 are used after the loop.
                for (round in 0 until 16) {
                    val step = opStateB + 15
                    opStateA = step % 128
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val next = unwrapped {
                        cachedMethod(2090314269) {
                            val owner = ReflectionLoader.loadClass(
                                45 - ExpandableListView.getPackedPositionChild(0L),
                                KeyEvent.getModifierMetaStateMask().toByte() + 1940,
                                (TextUtils.indexOf("", "", 0) + 61820).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val nameOffset: Byte = nameSeed
                            val name = arrayOfNulls<Any>(1)
                            decodeString(nameSeed.toShort(), nameOffset, nameOffset, name)
                            owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                        }.invoke(null, state, mixed, state, state) as Int
                    }
                    state.left = state.right
                    state.right = next
                }
                // Undoes the swap left by the last round before the final two key words are
                // applied.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                CipherState.permuteKeys(roundKeys)
                // Four chars go out starting at twice the block index.
                output[state.index * 2] = block[0]
                output[state.index * 2 + 1] = block[1]
                output[state.index * 2 + 2] = block[2]
                output[state.index * 2 + 3] = block[3]
                // Advances the block index
                unwrapped {
                    cachedMethod(-354853043) {
                        (ReflectionLoader.loadClass(
                            61 - TextUtils.getOffsetAfter("", 0),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3289,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 43519).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            // Only the first length chars are kept, so length must not exceed output.size.
            out[0] = String(output, 0, length)
        }

        private fun keyTransformMethod(loadOwner: () -> Class<*>): Method =
            cachedMethod(317792223) {
                val owner = loadOwner()
                // With seedValue 217 this gives nameSeed 1 and nameOffset 0.
                val nameSeed = (seedValue and 7).toByte()
                val nameOffset = (nameSeed - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(nameSeed.toShort(), nameOffset, nameOffset, name)
                owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            }

        private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
            // lookup runs only on a cache miss, and its result is stored under key for later
            // calls.
            var method = ReflectionLoader.methodCache[key]
            if (method == null) {
                method = lookup()
                ReflectionLoader.methodCache[key] = method
            }
            return method as Method
        }

        // Failures are rethrown as their cause when one is present
        private inline fun <T> unwrapped(block: () -> T): T {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // this rethrows the target's own exception.
            try {
                return block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds a reflective method name from [stringBytes]. */
        private fun decodeString(
            seed: Short,
            offset: Byte,
            lengthSeed: Byte,
            return_out_param: Array<Any?>,
        ) {
            // The three arguments set the first byte, the starting read position and the length;
            // for example a lengthSeed of -1 gives len 5.
            var value = 118 - seed * 3
            var position = 3 - offset * 3
            val str = stringBytes
            val len = 1 - lengthSeed * 4
            val output = ByteArray(len)
            var index: Int
            // With no stringBytes the start value becomes len minus value, and only a one-byte
            // result can finish without reading the array.
            if (str == null) {
                value = -value + len
                index = 0
            } else {
                index = 0
            }
            // Each pass stores the running value as a byte, then subtracts the next stringBytes
            // entry. position is incremented first, so the first read is at one past its start.
            while (true) {
                position++
                val next = index + 1
                output[index] = value.toByte()
                if (next == len) {
                    // output the string
                    return_out_param[0] = String(output, charset = Charsets.ISO_8859_1)
                    return
                }
                value = -str!![position] + value
                index = next
            }
        }
    }
}
