/*
 * Sends a capture request built from a stored credential token and returns the parsed response,
 * while the request path, the header name and two public text constants are produced at runtime by
 * two decoding routines. fetch reads the token through the config repository, then drives the HTTP
 * builder inside safeApiCall. The decoders share companion-level tables and keys, resolve their
 * helper methods by reflection and cache them in MethodCache.methods under fixed integer keys. The
 * companion init block must fill the tables and key before any decoding runs, which its position
 * ahead of the constant initializers ensures.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Lets the class call deprecated platform APIs without compiler warnings.
 */
@Suppress(
    "DEPRECATION"
)
/**
 * Implements CaptureDataSource on top of BaseRemoteDataSource, using the config repository for
 * credentials, the HTTP builder for transport and the environment for the base URL.
 */
internal class CaptureRemoteDataSource(
    private val configRepository: ConfigRepository,
    private val availability: HttpRequest,
    private val Encoder: ApiEnvironment
) : BaseRemoteDataSource(), CaptureDataSource {

    /**
     * Returns whatever ApiResult safeApiCall makes of the block below, where the block's value is
     * the executed and cast response.
     */
    override suspend fun fetch(
        configKey: String,
        payload: String
    ): ApiResult<CaptureResponse> {
        return safeApiCall {
            val localConfigRepository = this.configRepository
            // The token stays empty when the config lookup is not a Success, and the request is
            // then still sent with an empty header value.
            var str: String = "";
            val get: ApiResult<*> = localConfigRepository.getConfig(configKey);
            if ((get is ApiResult.Success<*>) == true) {
                val success = (get as ApiResult.Success<*>);
                // The cast assumes a successful config result carries SdkCredentials; any other
                // data type throws ClassCastException inside the wrapped block.
                str = (success.data as SdkCredentials).token
            }
            // Both the path and the single header name are decoded on every call, and each
            // decodeBlocks length argument is computed from a platform call instead of being
            // written as a literal.
            this.availability
                .baseUrl(this.Encoder.baseUrl)
                .path(decodeBlocks(intArrayOf(), 7 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern())
                .headers(
                    mutableMapOf<String, String>(
                        decodeBlocks(intArrayOf(), -16777211 - Color.rgb(0, 0, 0)).intern() to str
                    )
                )
                .body(
                    JsonRequestBody(payload))
                .execute(
                    CaptureResponse::class.java) as CaptureResponse
        }
    }

    /**
     * Holds the decoding tables and key shared by every decode call of the class.
     */
    internal companion object {

        /**
         * Read by methodName; a null table changes the first byte and makes any name longer than
         * one byte fail.
         */
        private var methodNameTable: ByteArray? = null

        /**
         * Read by blockMethodName with the same null rule as methodNameTable.
         */
        private var blockMethodNameTable: ByteArray? = null

        /**
         * Source of the round keys for decodeBlocks, which must have at least 18 entries after
         * transformation because rounds 0 to 15 and the two final keys index into it.
         */
        private var blockKeys: IntArray? = null

        /**
         * Combined with a second constant inside decodeChars to form the mask applied to each
         * decoded value.
         */
        private var charKey: Long = 0L

        /**
         * Kotlin runs companion initializers in source order, so this block runs before
         * LEGACY_TEXT and LEGACY_TEXT_SECONDARY call decodeChars; moving it below them would
         * decode with an unset key and null tables.
         */
        init {
            initTables()
            initBlockTables()
            initKey()
        }

        /**
         * The seed is a constant offset by a compareTo result, which is always -1, 0 or 1.
         */
        @Deprecated("")
        @JvmField
        val LEGACY_TEXT: String =
            decodeChars("", AudioTrack.getMaxVolume().compareTo(0.0f) + 28900).intern()

        @Deprecated("")
        @JvmField
        val LEGACY_TEXT_SECONDARY: String =
            decodeChars("", 2003 - View.MeasureSpec.getMode(0)).intern()

        private fun initTables() {
            methodNameTable = byteArrayOf()
        }

        private fun initBlockTables() {
            blockMethodNameTable = byteArrayOf()
            blockKeys = intArrayOf()
        }

        private fun initKey() {
            charKey = -413256538876352871L
        }

        // Decodes an obfuscated string literal one character at a time through reflectively loaded helpers.
        private fun decodeChars(text: String, seed: Int): String {
            val chars = text.toCharArray()
            val state = CharDecoderState()
            // The seed and index live in CharDecoderState so the reflective helpers can read and
            // update them between characters.
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val c = chars[state.index]
                val value: Long
                try {
                    // The resolved Method is cached, so the class lookup and getMethod run only on
                    // the first character of the first call.
                    var method = MethodCache.methods[-1189392097]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            26 - MotionEvent.axisFromString(""),
                            2633 - Color.alpha(0),
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        method = owner.getMethod(
                            methodName(0, 0, 1),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        MethodCache.methods[-1189392097] = method
                    }
                    // A null receiver means the helper is a static method; the character code and
                    // the shared state object are passed in.
                    value = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception, so its cause is rethrown to surface
                    // the original error; throwables without a cause are rethrown unchanged.
                    throw e.cause ?: e
                }
                // Both constants are combined first, so each value is XORed with one fixed 64-bit
                // mask.
                values[position] = value xor (charKey xor -0x4ee68405edf88e56L)
                try {
                    var method = MethodCache.methods[-731638236]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            46 - TextUtils.getOffsetBefore("", 0),
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 2715,
                            (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 45116).toChar()
                        ) as Class<*>
                        method = owner.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        MethodCache.methods[-731638236] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                // toInt().toChar() keeps only the low 16 bits of each masked value.
                decoded[state.index] = values[state.index].toInt().toChar()
                try {
                    // Shares cache key -731638236 with the first loop, so whichever loop resolves
                    // the helper first serves both.
                    var method = MethodCache.methods[-731638236]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 46,
                            2715 - TextUtils.indexOf("", '0'),
                            (45117 - Color.alpha(0)).toChar()
                        ) as Class<*>
                        method = owner.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        MethodCache.methods[-731638236] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decoded)
        }

        // Builds the name of a reflectively called helper method for decodeChars.
        private fun methodName(start: Int, lengthFactor: Int, base: Int): String {
            var value = 68 - base
            var position = 3 - start * 2
            val step = lengthFactor * 3
            val table = methodNameTable
            val out = ByteArray(1 - step)
            val last = 0 - step
            var i = 0
            // When the table is null the first byte is shifted by the starting position, which
            // gives a different name than a loaded table would.
            if (table == null) {
                value = position + value
            }
            while (true) {
                position++
                out[i] = value.toByte()
                if (i == last) {
                    // ISO_8859_1 maps each byte directly to one character, so the name keeps
                    // exactly out.size characters.
                    return String(out, Charsets.ISO_8859_1)
                }
                i++
                value = table!![position] + value
            }
        }

        // Decodes an obfuscated string literal stored as 32-bit blocks with a 16-round block cipher.
        private fun decodeBlocks(data: IntArray, length: Int): String {
            val state = BlockCipherState()
            val block = CharArray(4)
            val decoded = CharArray(data.size * 2)
            // This transformed copy only supplies the size used to allocate and fill roundKeys.
            var keys = blockKeys
            if (keys != null) {
                val size = keys.size
                val transformed = IntArray(size)
                for (i in 0 until size) {
                    val key = keys[i]
                    val value: Int
                    try {
                        var method = MethodCache.methods[317792223]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                52 - TypedValue.complexToFloat(0).compareTo(0.0f),
                                2123 - TextUtils.getOffsetAfter("", 0),
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                            ) as Class<*>
                            method = owner.getMethod(blockMethodName(0, 0, 1), Int::class.javaPrimitiveType)
                            MethodCache.methods[317792223] = method
                        }
                        value = (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                keys = transformed
            }
            val size = keys!!.size
            val roundKeys = IntArray(size)
            // Each key is passed through the helper cached under 317792223 and the results become
            // the round keys.
            var sourceKeys = blockKeys
            if (sourceKeys != null) {
                val sourceSize = sourceKeys.size
                val transformed = IntArray(sourceSize)
                for (i in 0 until sourceSize) {
                    val key = sourceKeys[i]
                    val value: Int
                    try {
                        var method = MethodCache.methods[317792223]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 52,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2123,
                                TextUtils.indexOf("", "", 0).toChar()
                            ) as Class<*>
                            method = owner.getMethod(blockMethodName(0, 0, 1), Int::class.javaPrimitiveType)
                            MethodCache.methods[317792223] = method
                        }
                        value = (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                sourceKeys = transformed
            }
            System.arraycopy(sourceKeys, 0, roundKeys, 0, size)
            state.index = 0
            while (state.index < data.size) {
                // Splitting each int into 16-bit halves and rejoining them rebuilds the same
                // values: data entry 0x00010002 gives chars 1 and 2 and left 0x00010002.
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The key table is reordered once before the rounds and again after the block, so
                // every block starts from the table left by the previous one.
                BlockCipherState.reorderKeys(roundKeys)
                var round = 0
                while (round < 16) {
                    // Each round XORs the left half with its key, mixes it, and lets the
                    // reflective helper combine the mixed value with the state into the new right
                    // half before the halves swap.
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.mix(state.left)
                    val value: Int
                    try {
                        var method = MethodCache.methods[2090314269]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                46 - (KeyEvent.getMaxKeyCode() shr 16),
                                1939 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (61820 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                blockMethodName(0, 0, 0),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            MethodCache.methods[2090314269] = method
                        }
                        value = (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                    round++
                }
                // Undoes the swap from the last round, then XORs both halves with round keys 16
                // and 17.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                // ushr and toChar split each half back into two 16-bit chars.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.reorderKeys(roundKeys)
                // The block that starts at int index i fills chars 2i to 2i + 3, matching two ints
                // per block.
                decoded[state.index * 2] = block[0]
                decoded[state.index * 2 + 1] = block[1]
                decoded[state.index * 2 + 2] = block[2]
                decoded[state.index * 2 + 3] = block[3]
                try {
                    // The loop relies on this helper to advance state.index to the next block.
                    var method = MethodCache.methods[-354853043]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            62 - Process.getElapsedCpuTime().compareTo(0L),
                            3289 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 43518).toChar()
                        ) as Class<*>
                        method = owner.getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods[-354853043] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Trailing characters past length are dropped from the result.
            return String(decoded, 0, length)
        }

        // Builds the name of a reflectively called helper method for decodeBlocks.
        private fun blockMethodName(start: Int, offset: Int, base: Byte): String {
            var position = 3 - offset * 2
            var value = 118 - base * 3
            val length = 1 - start * 2
            val table = blockMethodNameTable
            val out = ByteArray(length)
            var i = 0
            if (table == null) {
                // A null table lowers the first byte by length before it is written.
                value += -length
            }
            while (true) {
                val next = i + 1
                out[i] = value.toByte()
                if (next == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                value += -table!![position]
                i = next
            }
        }
    }

}
