/*
 * Supplies a SaveState on demand: invoke delegates to create, which resolves a CaptureDependency
 * through ServiceLocator and wraps it in DefaultSaveState. Without a registered dependency, create
 * decodes a message suffix with decryptToString and throws NotImplementedError prefixed by the
 * dependency's simple name. decryptToString runs each pair of encoded ints through a 16-round
 * Feistel structure whose round keys first pass through a reflected int-to-int method, with a
 * reflected step combining each round's output. The companion's init block sets the key bytes,
 * round keys and counters before the shared instance exists, and all calls share and update those
 * counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * Zero-argument function object producing SaveState; the companion exposes one shared instance.
 */
internal class SaveStateLambda : Lambda<SaveState>(0), Function0<SaveState> {

    /**
     * The result always comes from create; the stateX/stateY arithmetic only advances the shared
     * counters, each kept in 0..127.
     */
    override fun invoke(): SaveState {
        val intercept = 2 % 2
        val i = stateX + 57
        stateY = i % 128
        val i2 = i % 2
        val state = create()
        if (i2 == 0) {
            val i3 = 13 / 0
        }
        return state
    }

    fun create(): SaveState {
        val dependency = ServiceLocator.resolve(Reflection.getOrCreateKotlinClass(CaptureDependency::class.java)) as CaptureDependency?
        if (dependency != null) {
            return DefaultSaveState(dependency)
        }
        val simpleName = Reflection.getOrCreateKotlinClass(CaptureDependency::class.java).simpleName
        // decryptToString keeps only the first i characters of its output, so i is the decoded
        // message length.
        val encoded = IntArray(0)
        val i = 28 - Gravity.getAbsoluteGravity(0, 0)
        val o = arrayOfNulls<Any>(1)
        // The result is written into o[0] and read back on the next line.
        decryptToString(encoded, i, o)
        throw NotImplementedError(simpleName + (o[0] as String).intern())
    }

    companion object {
        /**
         * Read by decodeKeyChars when building reflected method names; init0 sets it to an empty
         * array.
         */
        private var keyBytes: ByteArray? = null

        private var keyOffset = 0

        /**
         * Source of the per-block subkeys; every entry goes through the reflected helper before
         * use.
         */
        private var roundKeys: IntArray? = null
        private var counterA = 0
        private var counterB = 1
        private var stateX = 0
        private var stateY = 1

        @JvmField
        val instance: SaveStateLambda

        /**
         * Key material and counters are set before the instance is created, and stateX is then
         * derived from stateY.
         */
        init {
            init0()
            counterA = 0
            counterB = 1
            stateX = 0
            stateY = 1
            initRoundKeys()
            instance = SaveStateLambda()
            val i = stateY + 105
            stateX = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
        }

        private fun init0() {
            keyBytes = ByteArray(0)
            keyOffset = 46
        }

        private fun initRoundKeys() {
            roundKeys = IntArray(0)
        }

        // Decrypts a block-encoded string literal; the round keys are first converted through a reflected helper.
        @JvmStatic
        private fun decryptToString(encoded: IntArray, i: Int, o: Array<Any?>) {
            val i1 = 2 % 2
            // Holds the left and right halves and the block index, and is what the reflected calls
            // receive.
            val state = BlockCipherState()
            val cs = CharArray(4)
            // Each encoded int yields two 16-bit characters, so the output has twice as many
            // characters as encoded has ints.
            val cs1 = CharArray(encoded.size * 2)
            // The converted array from this pass is used only for its length, which equals
            // roundKeys.size.
            var keys = roundKeys
            if (keys != null) {
                val length = keys.size
                val is1 = IntArray(length)
                for (i2 in 0 until length) {
                    val i3 = keys[i2]
                    val intValue = try {
                        val args = arrayOf<Any?>(i3)
                        var method = ReflectionCache.methodCache[317792223]
                        if (method == null) {
                            val c = ReflectionCache.loadClass(
                                51 - TextUtils.indexOf("", '0'),
                                (KeyEvent.getMaxKeyCode() shr 16) + 2123,
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyChars(b.toInt(), b1, (b1 + 1).toShort(), name)
                            method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(317792223, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    is1[i2] = intValue
                }
                keys = is1
            }
            val length = keys!!.size
            val is1 = IntArray(length)
            // Each round key goes through the reflected helper; the parity branch only changes the
            // expressions used when the method is first resolved.
            var keys1 = roundKeys
            if (keys1 != null) {
                val length1 = keys1.size
                val is2 = IntArray(length1)
                var i2 = 0
                while (i2 < length1) {
                    val i3 = counterB + 73
                    counterA = i3 % 128
                    if (i3 % 2 != 0) {
                        val i4 = keys1[i2]
                        val intValue = try {
                            val args = arrayOf<Any?>(i4)
                            var method = ReflectionCache.methodCache[317792223]
                            if (method == null) {
                                val c = ReflectionCache.loadClass(
                                    52 - View.getDefaultSize(0, 0),
                                    2123 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    ExpandableListView.getPackedPositionType(0L).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                decodeKeyChars(b.toInt(), b1, (b1 + 1).toShort(), name)
                                method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(317792223, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        is2[i2] = intValue
                    } else {
                        val i4 = keys1[i2]
                        val intValue = try {
                            val args = arrayOf<Any?>(i4)
                            var method = ReflectionCache.methodCache[317792223]
                            if (method == null) {
                                val c = ReflectionCache.loadClass(
                                    52 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    2123 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    Color.argb(0, 0, 0, 0).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                decodeKeyChars(b.toInt(), b1, (b1 + 1).toShort(), name)
                                method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(317792223, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        is2[i2] = intValue
                        i2++
                    }
                    val i4 = counterB + 35
                    counterA = i4 % 128
                    val i5 = i4 % 2
                }
                keys1 = is2
            }
            // is1 receives the converted subkeys; the rounds read indices 0..15 and the final step
            // 16 and 17, so at least 18 keys are needed.
            System.arraycopy(keys1, 0, is1, 0, length)
            state.index = 0
            val i2 = counterA + 65
            counterB = i2 % 128
            val i3 = i2 % 2
            // The loop body has no increment, so advancing state.index is left to the reflected
            // call at the end of each block.
            while (state.index < encoded.size) {
                // The int pair is split into four 16-bit characters and rejoined, e.g. 0x00410042
                // gives cs[0] = 0x41, cs[1] = 0x42 and left 0x00410042.
                cs[0] = (encoded[state.index] shr 16).toChar()
                cs[1] = encoded[state.index].toChar()
                cs[2] = (encoded[state.index + 1] shr 16).toChar()
                cs[3] = encoded[state.index + 1].toChar()
                state.left = (cs[0].code shl 16) + cs[1].code
                state.right = (cs[2].code shl 16) + cs[3].code
                // permuteKeys receives is1 and its return is ignored, so any effect is on is1 in
                // place; it runs before the rounds and again after each block.
                BlockCipherState.permuteKeys(is1)
                val i4 = counterB + 99
                counterA = i4 % 128
                val i5 = i4 % 2
                // Each round XORs left with its subkey, maps it through roundFunction, has the
                // reflected method produce the new right half, and moves the old right into left.
                for (i6 in 0 until 16) {
                    state.left = state.left xor is1[i6]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val intValue = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        var method = ReflectionCache.methodCache[2090314269]
                        if (method == null) {
                            val c = ReflectionCache.loadClass(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 46,
                                1939 - (android.os.Process.myTid() shr 22),
                                (TextUtils.indexOf("", "", 0, 0) + 61820).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyChars(b.toInt(), b1, b1.toShort(), name)
                            method = c.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methodCache.put(2090314269, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = intValue
                }
                // Swapping back undoes the final round's exchange before the two whitening keys
                // are applied.
                val left = state.left
                state.left = state.right
                state.right = left
                // Right takes is1[16] and left takes is1[17], after the swap.
                state.right = state.right xor is1[16]
                state.left = state.left xor is1[17]
                val left1 = state.left
                val right1 = state.right
                // ushr extracts the high 16 bits without sign extension; toChar keeps the low 16
                // bits.
                cs[0] = (state.left ushr 16).toChar()
                cs[1] = state.left.toChar()
                cs[2] = (state.right ushr 16).toChar()
                cs[3] = state.right.toChar()
                BlockCipherState.permuteKeys(is1)
                // Output position is state.index * 2 because every input int yields two
                // characters.
                cs1[state.index * 2] = cs[0]
                cs1[state.index * 2 + 1] = cs[1]
                cs1[state.index * 2 + 2] = cs[2]
                cs1[state.index * 2 + 3] = cs[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectionCache.methodCache[-354853043]
                    if (method == null) {
                        val i6 = (android.os.Process.myTid() shr 22) + 61
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            i6,
                            (if (convertQuartSecToDecDegrees > 0.0) 1
                            else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 3289,
                            (43519 - TextUtils.indexOf("", "")).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-354853043, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first i characters are kept, trimming any padding from the last block.
            o[0] = String(cs1, 0, i)
        }

        // Builds a reflected member name from the key bytes.
        @JvmStatic
        private fun decodeKeyChars(i: Int, b: Byte, s: Short, o: Array<Any?>) {
            // The first byte is 118 - s * 3; each following byte subtracts the next key byte, read
            // from index i * 3 + 4 onward.
            var i1 = 118 - s * 3
            val i2 = b * 2
            var i3 = i * 3 + 4
            val bs = keyBytes
            // Output length is b * 2 + 1, so b = 0 yields a single byte returned before keyBytes
            // is read.
            val bs1 = ByteArray(i2 + 1)
            var i4 = -1
            if (bs == null) {
                // With no key bytes the starting value drops by b * 2 and the read position moves
                // forward by one.
                i1 += -i2
                i3++
            }
            while (true) {
                i4++
                bs1[i4] = i1.toByte()
                if (i4 == i2) {
                    // ISO-8859-1 turns each byte into exactly one character of the member name.
                    o[0] = String(bs1, Charsets.ISO_8859_1)
                    return
                }
                i1 += -bs!![i3]
                i3++
            }
        }
    }
}
