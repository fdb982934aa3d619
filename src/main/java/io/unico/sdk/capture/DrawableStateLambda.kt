/*
 * Supplies a ServiceHandle on demand: each invoke looks up a registered CaptureService and wraps
 * it, or throws NotImplementedError whose message ends with text produced by decryptString.
 * decryptString first runs every keyTable entry through a reflectively loaded int-to-int method to
 * build its keys. It then takes the input two ints at a time, passes each pair through sixteen
 * Feistel rounds built from those keys and the CipherState helpers, and writes four chars per
 * pair. Reflected methods are built once per cache key through cachedMethod, and their names come
 * from decodeName reading encodedBytes. The init block sets encodedBytes before initKeys fills
 * keyTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

private object DrawableStateLambda : () -> ServiceHandle {
    /**
     * Byte source read by decodeName; set by initEncodedBytes, which init runs before anything
     * else.
     */
    private var encodedBytes: ByteArray? = null
    private var keySeed = 0
    private var keyTable: IntArray? = null
    /**
     * Counters in this pair and the next are reduced modulo 128 on every update, so they stay in
     * 0..127; in the key loops only their parity picks a branch.
     */
    private var decryptState = 0
    private var decryptStateNext = 1
    private var invokeState = 0
    private var invokeStateNext = 1

    /**
     * The order matters: encodedBytes must exist before any name is decoded, and keyTable before
     * decryptString runs.
     */
    init {
        initEncodedBytes()
        decryptState = 0
        decryptStateNext = 1
        invokeState = 0
        invokeStateNext = 1
        initKeys()
        val step = invokeState + 119
        invokeStateNext = step % 128
        if (step % 2 == 0) {
            val unused = 18 / 0
        }
    }

    /**
     * The counter updates around the call do not change the returned handle.
     */
    override fun invoke(): ServiceHandle {
        val i = 2 % 2
        val step = invokeState + 43
        invokeStateNext = step % 128
        val parity = step % 2
        val handle = resolveServiceHandle()
        val next = invokeStateNext + 119
        invokeState = next % 128
        val nextParity = next % 2
        return handle
    }

    /**
     * A non-null registry result is cast to CaptureService and wrapped; a null result falls
     * through to the throw, whose message is the class simple name followed by a decoded suffix.
     */
    fun resolveServiceHandle(): ServiceHandle {
        val existing = ServiceRegistry.lookup(CaptureService::class)
        if (existing != null) {
            return CaptureServiceHandle(existing as CaptureService)
        }
        throw NotImplementedError("${CaptureService::class.simpleName}${decryptString(intArrayOf(), 28 - TextUtils.indexOf("", ""))}")
    }

    private fun initKeys() {
        keyTable = intArrayOf()
    }

    // Looks up a reflected method in the shared cache, creating and storing it on a miss.
    private fun cachedMethod(key: Int, create: () -> Method): Method {
        var method = ReflectionCache.methodCache[key]
        if (method == null) {
            method = create()
            ReflectionCache.methodCache[key] = method
        }
        return method as Method
    }

    // Runs a reflective step and rethrows the underlying cause when there is one.
    private inline fun <T> unwrapped(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    /**
     * With i = 0 decodeName builds a single byte, so the returned name is one char whose code is
     * last * 3 + 115.
     */
    private fun methodName(last: Byte): String {
        val name = arrayOfNulls<Any>(1)
        decodeName(0, -1, last, name)
        return name[0] as String
    }

    /**
     * NaN fails both comparisons, so it maps to -1, as any negative value does.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    fun decryptString(encrypted: IntArray, length: Int): String {
        val i = 2 % 2
        val state = CipherState()
        val block = CharArray(4)
        // Room for two chars per input int; the length argument then picks how many of them form
        // the result.
        val chars = CharArray(encrypted.size * 2)
        // This pass maps a copy of keyTable through the loaded method, and keyCount is later taken
        // from its size.
        var table = keyTable
        if (table != null) {
            val step = decryptState + 113
            decryptStateNext = step % 128
            val parity = step % 2
            val size = table.size
            val mapped = IntArray(size)
            var index = 0
            while (index < size) {
                val branch = decryptState + 125
                decryptStateNext = branch % 128
                if (branch % 2 == 0) {
                    val value = table[index]
                    mapped[index] = unwrapped {
                        val method = cachedMethod(317792223) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            (ReflectionCache.loadClass(
                                53 - nanos.sign,
                                2123 - (ViewConfiguration.getTapTimeout() shr 16),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>).getMethod(methodName(0), Int::class.javaPrimitiveType)
                        }
                        method.invoke(null, value) as Int
                    }
                    continue
                }
                val value = table[index]
                mapped[index] = unwrapped {
                    val method = cachedMethod(317792223) {
                        (ReflectionCache.loadClass(
                            51 - TextUtils.indexOf("", '0', 0),
                            2123 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>).getMethod(methodName(0), Int::class.javaPrimitiveType)
                    }
                    method.invoke(null, value) as Int
                }
                index++
            }
            table = mapped
        }
        // A null keyTable throws NullPointerException here, because the mapping block above is
        // skipped.
        val keyCount = table!!.size
        val keys = IntArray(keyCount)
        // The second pass maps keyTable again, and these values become the round keys.
        var source = keyTable
        if (source != null) {
            val size = source.size
            val mapped = IntArray(size)
            var index = 0
            while (index < size) {
                val branch = decryptState + 27
                decryptStateNext = branch % 128
                if (branch % 2 == 0) {
                    val value = source[index]
                    mapped[index] = unwrapped {
                        val method = cachedMethod(317792223) {
                            (ReflectionCache.loadClass(
                                51 - TextUtils.lastIndexOf("", '0', 0),
                                android.os.Process.getGidForName("") + 2124,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                            ) as Class<*>).getMethod(methodName(0), Int::class.javaPrimitiveType)
                        }
                        method.invoke(null, value) as Int
                    }
                    index %= 1
                } else {
                    val value = source[index]
                    mapped[index] = unwrapped {
                        val method = cachedMethod(317792223) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            (ReflectionCache.loadClass(
                                53 - nanos.sign,
                                2123 - Gravity.getAbsoluteGravity(0, 0),
                                KeyEvent.normalizeMetaState(0).toChar()
                            ) as Class<*>).getMethod(methodName(0), Int::class.javaPrimitiveType)
                        }
                        method.invoke(null, value) as Int
                    }
                    index++
                }
            }
            source = mapped
        }
        // Only the first keyCount mapped values are copied, so keys has exactly as many entries as
        // keyTable.
        System.arraycopy(source, 0, keys, 0, keyCount)
        state.index = 0
        while (state.index < encrypted.size) {
            val step = decryptStateNext + 13
            decryptState = step % 128
            val parity = step % 2
            // Each int is split into high and low 16-bit chars and rejoined, so left equals the
            // original int; for example 0x00410042 gives chars 0x0041 and 0x0042 and left
            // 0x00410042.
            block[0] = (encrypted[state.index] shr 16).toChar()
            block[1] = encrypted[state.index].toChar()
            block[2] = (encrypted[state.index + 1] shr 16).toChar()
            block[3] = encrypted[state.index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // The keys are permuted before the rounds and again after the block is written, so
            // each block sees the key order left by the previous one.
            CipherState.permuteKeys(keys)
            // Each round XORs the left half with one key, feeds it to roundFunction, lets the
            // loaded helper combine that value with the state, then swaps the halves.
            for (round in 0 until 16) {
                state.left = state.left xor keys[round]
                val mixed = CipherState.roundFunction(state.left)
                val result = unwrapped {
                    val method = cachedMethod(2090314269) {
                        (ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 46,
                            1939 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (Color.blue(0) + 61820).toChar()
                        ) as Class<*>).getMethod(
                            methodName(1),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                    }
                    method.invoke(null, state, mixed, state, state) as Int
                }
                state.left = state.right
                state.right = result
            }
            // Undoing the last swap and XORing in keys[16] and keys[17] means keys needs at least
            // 18 entries, or this indexing throws.
            val swap = state.left
            state.left = state.right
            state.right = swap
            state.right = state.right xor keys[16]
            state.left = state.left xor keys[17]
            val blockLeft = state.left
            val blockRight = state.right
            // ushr keeps the upper half free of sign bits, and toChar keeps only the low 16 bits.
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            CipherState.permuteKeys(keys)
            // Output position is twice the input index, so each pair of ints fills four
            // consecutive chars.
            chars[state.index * 2] = block[0]
            chars[state.index * 2 + 1] = block[1]
            chars[state.index * 2 + 2] = block[2]
            chars[state.index * 2 + 3] = block[3]
            // The loaded helper moves the state on to the next block.
            unwrapped {
                val method = cachedMethod(-354853043) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val first = 61 - signOf(pointLength)
                    val second = 3288 - TextUtils.lastIndexOf("", '0', 0)
                    val minVolume = AudioTrack.getMinVolume()
                    (ReflectionCache.loadClass(first, second, (signOf(minVolume) + 43519).toChar()) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                }
                method.invoke(null, state, state)
            }
        }
        return String(chars, 0, length)
    }

    /**
     * Builds a name of 1 - 2i bytes. The first byte is k * 3 + 115, and each later byte is the
     * previous value minus encodedBytes at positions j + 5, j + 6 and so on.
     */
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decodeName(
        i: Short,
        j: Int,
        k: Byte,
        name: Array<Any?>,
    ) {
        val size = 1 - i * 2
        var value = k * 3 + 115
        val source = encodedBytes
        var position = j + 4
        val bytes = ByteArray(size)
        var index = 0
        if (source == null) {
            // With no source the start value becomes size - (j + 4); with more than one byte, the
            // read below would then throw NullPointerException.
            value = -position + size
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            position++
            if (next == size) {
                // The hibyte constructor zero-extends each byte, so every char code is the byte
                // value read as 0..255.
                name[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val b = source!![position]
            index = next
            value = -b + value
        }
    }

    /**
     * Runs first in init, so decodeName always finds a non-null array.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        keySeed = 224
    }
}
