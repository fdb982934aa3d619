/*
 * Supplies the capture SDK's CaptureCallbacks as a Kotlin function object: invoke looks up the
 * registered ActivityProvider and wraps it, or throws an error whose message is decoded at run
 * time. The init block fills keyTable and encodedBytes before any call, and decodeText and
 * decodeChunk read them. decodeText turns pairs of ints into text through sixteen key-mixing
 * rounds per block, calling helper methods that it resolves by reflection once and then reuses
 * from ReflectionCache.methods. decodeChunk rebuilds, from encodedBytes, the method names that two
 * of those lookups pass to getMethod.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.ActivityProvider
import io.unico.sdk.capture.CallbackSettings
import io.unico.sdk.capture.CaptureCallbacks
import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

/**
 * Being a Function0, the object can be handed wherever a no-argument factory of CaptureCallbacks
 * is expected, and each invoke builds a new CaptureCallbacks with fresh default settings.
 */
object SdkCallbacksProvider: Function0<CaptureCallbacks> {

    /**
     * Source of the round keys: decodeText never uses these values directly, but first maps each
     * entry through a reflected int-to-int method.
     */
    private var keyTable: IntArray? = null
    private var encodedBytes: ByteArray? = null
    private var encodedLength: Int = 0

    /**
     * Runs once, when the object is first accessed, so the tables are set before invoke or either
     * decoder can run.
     */
    init {
        initKeyTable()
        initEncodedBytes()
    }

    /**
     * Creates the capture callbacks for the registered [ActivityProvider]
     */
    override fun invoke(): CaptureCallbacks =
            ServiceLocator.get(ActivityProvider::class)
                    ?.let { activityProvider ->
                        CaptureCallbacks(activityProvider as ActivityProvider, CallbackSettings())
                    }
                    ?: arrayOfNulls<Any?>(1).let { message ->
                        decodeText(intArrayOf(), 27 - TextUtils.indexOf("", '0'), message)
                        // The message starts with the simple class name and ends with the text
                        // decodeText left in message[0]; intern returns the pooled instance of
                        // that string.
                        throw NotImplementedError(
                            "${ActivityProvider::class.simpleName}${(message[0] as String).intern()}"
                        )
                    }

    /**
     * Decrypts the given blocks and stores the first [n] characters in out[0]
     */
    private fun decodeText(encoded: IntArray, n: Int, out: Array<Any?>) {

        // state carries the two 32-bit halves of the current block and the read position, and the
        // same object is handed to the reflected helpers so they can read and change it.
        val state = CipherState()
        val block = CharArray(4)
        // Each int of input yields two 16-bit chars, so the output buffer holds twice as many
        // chars as encoded has ints.
        val result = CharArray(encoded.size * 2)
        var keys = keyTable
        if (keys != null) {
            val temp = IntArray(keys.size)
            for (index in keys.indices) {
                val input = keys[index]
                temp[index] = try {
                    val methodParams = arrayOf<Any?>(input)
                    // Lookup is lazy: the first call loads the class, gets the method name from
                    // decodeChunk and stores the Method under this id, and later calls reuse the
                    // stored one.
                    var method = ReflectionCache.methods[317792223]
                    if (method == null) {
                        val base = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 52,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2123,
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>
                        val args = arrayOfNulls<Any?>(1)
                        decodeChunk(-1, 0, 0, args)
                        method = base.getMethod(
                            args[0] as String,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[317792223] = method
                    }
                    (method as Method).invoke(null, *methodParams) as Int
                } catch (e: Throwable) {
                    // Reflective invoke wraps what the target throws in InvocationTargetException,
                    // so rethrowing the cause lets callers see the original exception.
                    throw e.cause ?: e
                }
            }
            keys = temp
        }
        // rawKey takes its size from the mapped table, which has the same length as keyTable.
        val rawKey = IntArray(keys!!.size)
        // Maps keyTable a second time through the same reflected method and cache slot; the copy
        // below puts this result into rawKey.
        var roundSource = keyTable
        if (roundSource != null) {
            val temp = IntArray(roundSource.size)
            for (index in roundSource.indices) {
                val input = roundSource[index]
                temp[index] = try {
                    val methodParams = arrayOf<Any?>(input)
                    var method = ReflectionCache.methods[317792223]
                    if (method == null) {
                        val base = ReflectionCache.loadClass(
                            Color.red(0) + 52,
                            KeyEvent.getDeadChar(0, 0) + 2123,
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        val args = arrayOfNulls<Any?>(1)
                        decodeChunk(-1, 0, 0, args)
                        method = base.getMethod(
                            args[0] as String,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[317792223] = method
                    }
                    (method as Method).invoke(null, *methodParams) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            roundSource = temp
        }
        System.arraycopy(roundSource, 0, rawKey, 0, keys.size)

        state.position = 0
        while (state.position < encoded.size) {
            // A block is two ints split into four 16-bit chars and joined into two 32-bit halves;
            // for example, encoded[p] = 0x00010002 gives block[0] = 1, block[1] = 2 and left =
            // 0x00010002.
            block[0] = (encoded[state.position] shr 16).toChar()
            block[1] = encoded[state.position].toChar()
            block[2] = (encoded[state.position + 1] shr 16).toChar()
            block[3] = encoded[state.position + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // reverseKeys runs once before the rounds and once after them, so every block sees
            // rawKey in the same order at the start.
            CipherState.reverseKeys(rawKey)
            // Each round XORs the left half with one round key, mixes it, combines it through the
            // reflected helper, then moves the right half left and the helper's result right;
            // rounds 0 to 15 use rawKey[0] to rawKey[15].
            for (round in 0..15) {
                state.left = state.left xor rawKey[round]
                val mixed = CipherState.mix(state.left)
                val value = try {
                    val methodParams =
                        arrayOf<Any?>(state, mixed, state, state)
                    var method =
                        ReflectionCache.methods[2090314269]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val base = ReflectionCache.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46,
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1938,
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 61820).toChar()
                        ) as Class<*>
                        val args = arrayOfNulls<Any?>(1)
                        decodeChunk(-1, 0, 1, args)
                        method = base.getMethod(
                            args[0] as String,
                            Any::class.java, Integer.TYPE, Any::class.java, Any::class.java
                        )
                        ReflectionCache.methods[2090314269] = method
                    }
                    (method as Method).invoke(null, *methodParams) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = value
            }
            // final swap and whitening
            run {
                // The three XORs swap left and right without a temporary, undoing the swap done by
                // the last round; then indices 16 and 17 of rawKey are XORed in, so rawKey needs
                // at least 18 entries.
                state.left = state.left xor state.right
                state.right = state.left xor state.right
                state.left = state.left xor state.right
                state.right = state.right xor rawKey[16]
                state.left = state.left xor rawKey[17]
            }

            // ushr keeps the top 16 bits free of sign extension, so each char gets exactly one
            // half-word of the 32-bit value.
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()

            CipherState.reverseKeys(rawKey)

            // The four chars go to result starting at position * 2, matching the two-chars-per-int
            // layout of the buffer.
            result[state.position * 2] = block[0]
            result[state.position * 2 + 1] = block[1]
            result[state.position * 2 + 2] = block[2]
            result[state.position * 2 + 3] = block[3]

            // The loop moves forward only through state.position, which decodeText itself never
            // changes; this reflected call receives state and is the only step left in the loop
            // body.
            try {
                val methodParams = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methods[-354853043]
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val base = ReflectionCache.loadClass(
                        62 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                        3289 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (43519 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                    ) as Class<*>
                    method =
                        base.getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methods[-354853043] = method
                }
                (method as Method).invoke(null, *methodParams)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first n chars become the string, so any padding chars from the last block are
        // dropped.
        out[0] = String(result, 0, n)
    }

    private fun initKeyTable() {
        // @formatter:off
                keyTable = intArrayOf()
        // @formatter:on

    }

    private fun initEncodedBytes() {
        // @formatter:off
                encodedBytes = byteArrayOf()
                encodedLength = 26
        // @formatter:on

    }

    /**
     * Decodes a short name from the encoded bytes into out[0]
     */
    private fun decodeChunk(offset: Byte, length: Int, from: Int, out: Array<Any?>) {
        // Builds length * 4 + 1 bytes: the first is the seed from * 3 + 115, and each later byte
        // is the one before it minus the next byte of encodedBytes, read from index offset + 5
        // onward.
        val data = encodedBytes
        var index = offset + 4
        val scaled = length * 4
        var value = from * 3 + 115
        // With length 0, last is 0, so temp holds a single byte, the loop returns after writing
        // the seed, and encodedBytes is never read.
        val temp = ByteArray(1 - scaled)
        val last = 0 - scaled
        var position = 0
        if (data == null) {
            value = index + -last
        }
        while (true) {
            temp[position] = value.toByte()
            index++
            if (position == last) {
                // ISO_8859_1 maps every byte to exactly one char, so the name has as many chars as
                // temp has bytes.
                out[0] = temp.toString(Charsets.ISO_8859_1)
                return
            }
            val next = data!![index]
            position++
            value += -next
        }
    }
}
