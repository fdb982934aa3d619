/*
 * Builds a CaptureLayer from the CaptureDependencies that ServiceLocator resolves, and exposes it
 * as a no-argument function through INSTANCE. invoke steps a pair of companion counters, delegates
 * to createLayer and returns its result. When resolution fails, the exception text comes from
 * decodeIntString. decodeIntString turns ints into characters in blocks of two, over 16 rounds and
 * two final key mixes. It first passes every entry of keys through a reflected per-int helper, and
 * runs its round and index-advance steps through other reflected methods cached in
 * ReflectionCache. init must run initEncoding and initKeys first, because decodeIntString
 * dereferences keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal class LayerSupplier : () -> Any? {
    override fun invoke(): Any? {
        val zero = 2 % 2
        // After init stateFlagD is 95. The first call therefore sets stateFlagC to (95 + 59) % 128
        // = 26, and then to (95 + 3) % 128 = 98.
        val aCpuTimestamp2 = stateFlagD + 59
        stateFlagC = aCpuTimestamp2 % 128
        val aCpuTimestamp5 = aCpuTimestamp2 % 2
        val createLayer = createLayer()
        val aCpuTimestamp = stateFlagD + 3
        stateFlagC = aCpuTimestamp % 128
        val aCpuTimestamp4 = aCpuTimestamp % 2
        return createLayer
    }

    /**
     * Each call resolves CaptureDependencies and returns a new CaptureLayer around it. A null
     * lookup ends in a NotImplementedError that carries a decoded message.
     */
    fun createLayer(): CaptureLayer {
        val locator = ServiceLocator
        val resolved = ServiceLocator.resolve(CaptureDependencies::class)
        if (resolved != null) {
            if (resolved != null) {
                val dependencies = resolved as CaptureDependencies
                return CaptureLayer(dependencies)
            }
            val ints = intArrayOf()
            val i = 97 - Gravity.getAbsoluteGravity(0, 0)
            val os = arrayOfNulls<Any>(1)
            decodeIntString(ints, i, os)
            val s = (os[0] as String).intern()
            throw NullPointerException(s)
        }
        val simpleName = CaptureDependencies::class.simpleName
        val ints = intArrayOf()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // cmp3 gives 1 for a positive timeout, so 28 is passed as the decoded character count. A
        // zero timeout would give 29.
        val i = 29 - cmp3(zoomControlsTimeout, 0L)
        val os = arrayOfNulls<Any>(1)
        decodeIntString(ints, i, os)
        val s = simpleName + (os[0] as String).intern()
        throw NotImplementedError(s)
    }

    companion object {
        @JvmField
        val INSTANCE: LayerSupplier

        private var encodedBytes: ByteArray? = null
        private var seed = 0
        /**
         * Round-key material for decodeIntString. It must hold at least 18 entries, since rounds
         * read indices 0..15 and the final mixes read 16 and 17.
         */
        private var keys: IntArray? = null

        private var stateFlagA = 0

        private var stateFlagB = 1

        private var stateFlagC = 0

        private var stateFlagD = 1

        /**
         * INSTANCE is assigned here because it has no initializer. Encoding and keys are prepared
         * first. The last step sets stateFlagD to (0 + 95) % 128 = 95.
         */
        init {
            initEncoding()
            stateFlagA = 0
            stateFlagB = 1
            stateFlagC = 0
            stateFlagD = 1
            initKeys()
            INSTANCE = LayerSupplier()
            val aCpuTimestamp = stateFlagC + 95
            stateFlagD = aCpuTimestamp % 128
            val aCpuTimestamp3 = aCpuTimestamp % 2
        }

        /**
         * Three-way comparison that always returns -1, 0 or 1. It is used to turn system timings
         * into small offsets.
         */
        private fun cmp3(x: Long, k: Long): Int = if (x < k) -1 else if (x == k) 0 else 1

        // Decodes pairs of ints as 16-round Feistel blocks into characters; the reflected helper advances the index.
        private fun decodeIntString(ints: IntArray, i: Int, os: Array<Any?>) {
            val zero = 2 % 2
            val state = BlockCipherState()
            val s3 = CharArray(4)
            val aSystemTimestamp2 = CharArray(ints.size * 2)
            // The first pass maps each key through the reflected helper cached under 317792223.
            // Only its length is used afterwards, to size iArr2.
            var aCpuTimestamp2 = keys
            if (aCpuTimestamp2 != null) {
                val length = aCpuTimestamp2.size
                val iArr = IntArray(length)
                for (i2 in 0 until length) {
                    val i3 = aCpuTimestamp2[i2]
                    val intValue = try {
                        val os1 = arrayOf<Any?>(i3)
                        var o = ReflectionCache.methods[317792223]
                        if (o == null) {
                            val i4 = Color.green(0) + 52
                            val i5 = Process.getGidForName("") + 2124
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val cls = ReflectionCache.loadClass(i4, i5,
                                (1 - cmp3(zoomControlsTimeout, 0L)).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toInt(), b1.toInt(), os2)
                            o = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(317792223, o)
                        }
                        (o as Method).invoke(null, *os1) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    iArr[i2] = intValue
                }
                aCpuTimestamp2 = iArr
            }
            // The !! fails if keys was never set, so initKeys must have run.
            val length = aCpuTimestamp2!!.size
            val iArr2 = IntArray(length)
            // The second pass maps keys through the same cached helper. Its result supplies the
            // values copied into iArr2. Both passes start from keys, so their lengths match and
            // the copy below fits.
            var roundKeys = keys
            if (roundKeys != null) {
                val length1 = roundKeys.size
                val iArr3 = IntArray(length1)
                val i3 = stateFlagB + 57
                stateFlagA = i3 % 128
                val i11 = i3 % 2
                for (i4 in 0 until length1) {
                    val i5 = roundKeys[i4]
                    val intValue = try {
                        val os1 = arrayOf<Any?>(i5)
                        var o = ReflectionCache.methods[317792223]
                        if (o == null) {
                            val cls = ReflectionCache.loadClass(TextUtils.getCapsMode("", 0, 0) + 52,
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 2123,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toInt(), b1.toInt(), os2)
                            o = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(317792223, o)
                        }
                        (o as Method).invoke(null, *os1) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    iArr3[i4] = intValue
                }
                roundKeys = iArr3
            }
            System.arraycopy(roundKeys, 0, iArr2, 0, length)
            state.index = 0
            // The index counts ints, and each block reads two of them. The reflected call at the
            // end of the block advances the index, not this loop.
            while (state.index < ints.size) {
                // Each int is split into high and low 16-bit chars and then rejoined. For example,
                // 0x00010002 gives chars 1 and 2 and reassembles to (1 shl 16) + 2 = 65538.
                s3[0] = (ints[state.index] shr 16).toChar()
                s3[1] = ints[state.index].toChar()
                s3[2] = (ints[state.index + 1] shr 16).toChar()
                s3[3] = ints[state.index + 1].toChar()
                state.left = (s3[0].code shl 16) + s3[1].code
                state.right = (s3[2].code shl 16) + s3[3].code
                // swapKeys runs on the shared iArr2 once before the rounds and once after each
                // block's output. The same array carries over into the next block.
                BlockCipherState.swapKeys(iArr2)
                // Each round XORs left with round key i3 and feeds roundFunction's result to the
                // reflected helper. The helper's return becomes the new right, and the old right
                // becomes the new left.
                for (i3 in 0..15) {
                    state.left = state.left xor iArr2[i3]
                    val roundValue = BlockCipherState.roundFunction(state.left)
                    val intValue = try {
                        val os1 = arrayOfNulls<Any>(4)
                        os1[3] = state
                        os1[2] = state
                        os1[1] = roundValue
                        os1[0] = state
                        var o = ReflectionCache.methods[2090314269]
                        if (o == null) {
                            val i4 = TextUtils.indexOf("", '0', 0, 0) + 47
                            val i5 = 1938 - TextUtils.indexOf("", '0')
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val cls = ReflectionCache.loadClass(i4, i5,
                                (cmp3(elapsedCpuTime, 0L) + 61819).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toInt(), (b1 + 1).toByte().toInt(), os2)
                            o = cls.getMethod(os2[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(2090314269, o)
                        }
                        (o as Method).invoke(null, *os1) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = intValue
                }
                // Swapping back undoes the exchange from the last round. The right and left halves
                // are then mixed with keys 16 and 17.
                val this_aCpuTimestamp23 = state.left
                state.left = state.right
                state.right = this_aCpuTimestamp23
                state.right = state.right xor iArr2[16]
                state.left = state.left xor iArr2[17]
                val finalLeft = state.left
                val finalRight = state.right
                // The unsigned shift keeps the high half free of sign bits before it is converted
                // to a char.
                s3[0] = (state.left ushr 16).toChar()
                s3[1] = state.left.toChar()
                s3[2] = (state.right ushr 16).toChar()
                s3[3] = state.right.toChar()
                BlockCipherState.swapKeys(iArr2)
                // Each int yields two chars, so a block starting at int index k fills chars
                // 2k..2k+3. For example, k = 2 fills chars 4..7.
                aSystemTimestamp2[state.index * 2] = s3[0]
                aSystemTimestamp2[state.index * 2 + 1] = s3[1]
                aSystemTimestamp2[state.index * 2 + 2] = s3[2]
                aSystemTimestamp2[state.index * 2 + 3] = s3[3]
                try {
                    val os1 = arrayOfNulls<Any>(2)
                    os1[1] = state
                    os1[0] = state
                    // The index-advance method is cached under its own id and gets the state
                    // object in both arguments.
                    var o = ReflectionCache.methods[-354853043]
                    if (o == null) {
                        o = (ReflectionCache.loadClass((ViewConfiguration.getTouchSlop() shr 8) + 61,
                            View.resolveSize(0, 0) + 3289,
                            (43518 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-354853043, o)
                    }
                    (o as Method).invoke(null, *os1)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result is cut to the caller's count i, whatever the size of the filled buffer.
            val s = String(aSystemTimestamp2, 0, i)
            // No shown code writes stateFlagB, so it stays at 1. That gives 46, which is even, so
            // the string is stored.
            val aCpuTimestamp3 = stateFlagB + 45
            stateFlagA = aCpuTimestamp3 % 128
            if (aCpuTimestamp3 % 2 != 0) {
                throw NullPointerException()
            }
            os[0] = s
        }

        /**
         * Produces 1 - 3b bytes. The first byte starts from 3 * i1 + 115, and later bytes add
         * successive entries of encodedBytes read from index 3 * i + 4. With b = 0, one byte is
         * written and the method returns before reading encodedBytes.
         */
        private fun decodeBytes(b: Byte, i: Int, i1: Int, os: Array<Any?>) {
            var i2 = i1 * 3 + 115
            val i3 = b * 3
            val s2x = encodedBytes
            var i4 = i * 3 + 4
            var i5 = 0
            val i6 = 0 - i3
            val bArr = ByteArray(1 - i3)
            // This branch runs only if encodedBytes is still null. initEncoding prevents that once
            // init has run.
            if (s2x == null) {
                i5 = 0
                i2 = i4 + i6
                i4++
            }
            while (true) {
                bArr[i5] = i2.toByte()
                if (i5 == i6) {
                    os[0] = java.lang.String(bArr, 0).toString()
                    return
                }
                i5++
                val s5 = s2x!![i4]
                i4++
                i2 += s5
            }
        }

        /**
         * A non-null, empty array keeps decodeBytes off its null branch.
         */
        private fun initEncoding() {
            encodedBytes = byteArrayOf()
            seed = 144
        }

        /**
         * keys is set to a non-null array here, so the !! in decodeIntString does not throw after
         * init.
         */
        private fun initKeys() {
            keys = intArrayOf()
        }
    }
}
