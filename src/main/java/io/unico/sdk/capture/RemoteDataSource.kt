/*
 * Fetches a remote response for one identifier: fetch asks the token provider for a token, builds
 * a request on the environment's base URL with a path and a header name produced by
 * RequestText.decode, and posts the keys of every SupportedFeature as the body. Literals are
 * produced at run time by two decoders: RequestText.decode for the request, and the companion's
 * decodeText for the two legacy strings set in its init block. Both decoders resolve helper
 * routines by reflection through ReflectionLoader and cache them in ReflectionLoader.methodCache
 * under fixed integer keys. They call those routines once per character. Counter fields in both
 * objects are rewritten modulo 128 and are shared by every call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements ResponseSource on top of BaseDataSource; the three constructor dependencies are read
 * only inside fetch.
 */
class RemoteDataSource(
    private val requestBuilder: RequestBuilder,
    private val environment: EnvironmentConfig,
    private val tokenProvider: TokenProvider
) : BaseDataSource(), ResponseSource {

    /**
     * The whole request runs inside safeCall from BaseDataSource, and the value safeCall returns
     * is handed back unchanged.
     */
    override suspend fun fetch(identifier: String): ApiResult<RemoteResponse> {
        val result = safeCall {
            // The provider's answer for this identifier goes through extractToken before it is
            // used as a header value.
            val token = UnicoCheckLoaderloadSdkInjections11.extractToken(tokenProvider.requestToken(identifier))
            // The request is assembled in order: base URL from the environment, then the decoded
            // path, then a one-entry header map from the decoded header name to the token.
            val request = requestBuilder.baseUrl(environment.baseUrl())
                .path(RequestText.decode("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1).intern())
                .headers(
                    mutableMapOf(
                        RequestText.decode("", ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).intern() to token
                    )
                )
            // values() returns the enum constants in declaration order, so the body lists one key
            // per constant in that order, repeating a key if two constants return the same string.
            val features = SupportedFeature.values()
            val featureStep = RequestText.fetchIndex + 99
            RequestText.fetchStep = featureStep % 128
            val keys = features.map { feature ->
                feature.key()
            }
            // The reply is parsed into RemoteResponse, and this value is what the safeCall block
            // yields.
            val response = request.body(FeaturesBody(keys)).execute(RemoteResponse::class.java)
            val resultStep = RequestText.fetchIndex + 71
            RequestText.fetchStep = resultStep % 128
            if (resultStep % 2 == 0) {
                throw NullPointerException()
            }
            response
        }
        // flowIndex and flowStep live in the companion, so every instance reads and writes the
        // same pair.
        val check = flowIndex + 111
        flowStep = check % 128
        if (check % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    // Holds the cipher state used to decode the literals of the request
    private object RequestText {
        /**
         * Byte table read by decodeName; a null table changes where decodeName starts its running
         * value and index.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 96
        private var decodeIndex = 0
        private var decodeStep = 1
        /**
         * fetch reads fetchIndex to derive fetchStep; nothing shown writes fetchIndex, so it keeps
         * its initial value.
         */
        var fetchIndex = 0
        var fetchStep = 1
        /**
         * Passed to every per-character routine call, and, XORed with a second constant, seeds
         * CipherState.prepare.
         */
        private const val KEY = -7160353444163075296L

        // Decodes an obfuscated literal; each char is replaced through a reflectively loaded routine
        fun decode(source: String?, length: Int): String {
            val chars: CharArray?
            if (source != null) {
                val step = decodeStep + 19
                decodeIndex = step % 128
                if (step % 2 != 0) {
                    source.toCharArray()
                    throw NullPointerException()
                }
                chars = source.toCharArray()
            } else {
                chars = null
            }
            val state = CipherState()
            // prepare receives the source chars, which may be null, and the requested length; the
            // loop relies on the returned array holding at least four chars.
            val decoded = CipherState.prepare(KEY xor 0xc6df1a4dd63d7407uL.toLong(), chars, length)
            state.position = 4
            val step = decodeStep + 45
            decodeIndex = step % 128
            while (state.position < decoded.size) {
                state.offset = state.position - 4
                val position = state.position
                // position % 4 cycles through the header: position 4 pairs with 0, 5 with 1, and 8
                // with 0 again.
                val mixed = (decoded[state.position].code xor decoded[state.position % 4].code).toLong()
                val offset = state.offset.toLong()
                val value = try {
                    // The routine is resolved once and then reused from methodCache; because the
                    // key is fixed, later calls skip the class load and the name build.
                    var cached = ReflectionLoader.methodCache.get(-1754741379)
                    if (cached == null) {
                        val type = ReflectionLoader.loadClass(
                            Drawable.resolveOpacity(0, 0) + 44,
                            View.resolveSizeAndState(0, 0, 0) + 720,
                            Color.argb(0, 0, 0, 0).toChar()
                        ) as Class<*>
                        val nameStart = (nameBytes!![3] - 1).toByte()
                        val nameCount = (nameStart - 1).toByte()
                        cached = type.getMethod(
                            decodeName(nameStart.toInt(), nameCount.toInt(), nameCount),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        ReflectionLoader.methodCache.put(-1754741379, cached)
                    }
                    (cached as Method).invoke(null, mixed, offset, KEY) as Char
                } catch (e: Throwable) {
                    // Reflection wraps whatever the invoked routine throws; rethrowing the cause
                    // surfaces the routine's own exception, and the wrapper is used when there is
                    // no cause.
                    throw e.cause ?: e
                }
                // Writing back in place does not disturb later XORs, because header positions 0 to
                // 3 are never overwritten.
                decoded[position] = value
                // Advances the cipher state to the next position
                try {
                    // This routine receives the state object twice and is the only code that moves
                    // state.position, so the while loop depends on it to end.
                    var cached = ReflectionLoader.methodCache.get(1104599672)
                    if (cached == null) {
                        val type = ReflectionLoader.loadClass(
                            Color.blue(0) + 28,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2277,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ) as Class<*>
                        cached = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(1104599672, cached)
                    }
                    (cached as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Skips the four header chars; a buffer of exactly four chars yields an empty string.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds a method name from the byte table
        private fun decodeName(seed: Int, count: Int, offset: Byte): String {
            val bytes = nameBytes
            var value = 106 - seed * 4
            var index = 4 - offset * 3
            val size = count * 3 + 1
            val out = ByteArray(size)
            var filled = 0
            if (bytes == null) {
                val previous = index
                index++
                value += previous
            }
            while (true) {
                out[filled] = value.toByte()
                if (++filled == size) {
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                val delta = bytes!![index]
                index++
                value += delta
            }
        }
    }

    /**
     * The init block runs once, when the companion is first initialized, and sets both legacy
     * strings, so decodeText and its reflective routines are used at that point.
     */
    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 163
        /**
         * Passed as the second argument to the per-character shift routine.
         */
        private val charKey = -1870008677
        private var decodeIndex = 0
        private var decodeStep = 1
        /**
         * fetch reads flowIndex and writes flowStep, while init reads flowStep and writes
         * flowIndex.
         */
        private var flowIndex = 0
        private var flowStep = 1

        @JvmField
        @Deprecated("Deprecated")
        var legacyPrimary: String? = null

        @JvmField
        @Deprecated("Deprecated")
        var legacySecondary: String? = null

        init {
            // Each string gets its own rotation, base offset and length; the primary is decoded
            // with reversal and the secondary without.
            val primaryRotation = ((Process.getThreadPriority(0) + 20) shr 6) + 2
            val primaryOffset = (ViewConfiguration.getWindowTouchSlop() shr 8) + 259
            val primaryLength = 5 - ((Process.getThreadPriority(0) + 20) shr 6)
            legacyPrimary = decodeText(primaryRotation, true, "", primaryOffset, primaryLength).intern()
            val secondaryRotation = 3 - (Process.myPid() shr 22)
            val secondaryOffset = ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 261
            val distance = PointF.length(0.0f, 0.0f)
            // The sign of the distance maps to -1, 0 or 1 before 5 is added, so the length is
            // always 4, 5 or 6.
            val secondaryLength = (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 5
            legacySecondary = decodeText(secondaryRotation, false, "", secondaryOffset, secondaryLength).intern()
            val check = flowStep + 11
            flowIndex = check % 128
            if (check % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        // Decodes an obfuscated literal: shifts each char, rotates the buffer and optionally reverses it
        private fun decodeText(rotation: Int, reverse: Boolean, source: String?, offset: Int, length: Int): String {
            val first = decodeStep + 59
            decodeIndex = first % 128
            if (first % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val chars = source?.toCharArray()
            val state = DecoderState()
            var decoded = CharArray(length)
            state.index = 0
            val second = decodeStep + 113
            decodeIndex = second % 128
            // Only the reflective step routine below advances state.index, so each iteration
            // depends on it to move on.
            while (state.index < length) {
                val step = decodeIndex + 91
                decodeStep = step % 128
                state.current = chars!![state.index]
                // The sum is an Int cut down to a 16-bit char, so a sum above 65535 wraps.
                decoded[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val original = decoded[position]
                val shifted = try {
                    var cached = ReflectionLoader.methodCache.get(-636811389)
                    if (cached == null) {
                        val type = ReflectionLoader.loadClass(
                            26 - TextUtils.lastIndexOf("", '0'),
                            -16774638 - Color.rgb(0, 0, 0),
                            (MotionEvent.axisFromString("") + 1).toChar()
                        ) as Class<*>
                        // nameSeed and 5 keeps only bits 0 and 2, giving 0, 1, 4 or 5; nameCount
                        // is one less than that.
                        val nameStart = (nameSeed and 5).toByte()
                        val nameCount = (nameStart - 1).toByte()
                        cached = type.getMethod(
                            decodeName(nameStart, nameCount.toInt(), nameCount.toInt()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionLoader.methodCache.put(-636811389, cached)
                    }
                    (cached as Method).invoke(null, original.code, charKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = shifted
                // Advances the decoder state to the next index
                try {
                    var cached = ReflectionLoader.methodCache.get(698798718)
                    if (cached == null) {
                        val type = ReflectionLoader.loadClass(
                            43 - Process.getGidForName(""),
                            TextUtils.lastIndexOf("", '0') + 1272,
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        cached = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(698798718, cached)
                    }
                    (cached as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left: with length 5 and rotation 2, abcde becomes cdeab. The copy is needed
            // because source and target overlap, and a rotation above length makes the copy
            // lengths negative and throws.
            if (rotation > 0) {
                val step = decodeStep + 31
                decodeIndex = step % 128
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
            }
            // Reversal turns cdeab into baedc; the reversed array then replaces decoded.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = decoded[length - state.index - 1]
                    try {
                        // Uses the same cache key as the first loop, so once that loop has run,
                        // the routine comes from the cache and this class lookup is skipped.
                        var cached = ReflectionLoader.methodCache.get(698798718)
                        if (cached == null) {
                            val type = ReflectionLoader.loadClass(
                                Process.getGidForName("") + 45,
                                TextUtils.getTrimmedLength("") + 1271,
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            cached = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache.put(698798718, cached)
                        }
                        (cached as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                decoded = reversed
            }
            return String(decoded)
        }

        // Builds a method name from the byte table
        private fun decodeName(base: Byte, count: Int, length: Int): String {
            val bytes = nameBytes
            var index = 3 - count * 2
            var value = 108 - base
            val size = 1 - length * 3
            val out = ByteArray(size)
            if (bytes == null) {
                value += size
            }
            var filled = 0
            while (true) {
                index++
                out[filled] = value.toByte()
                filled++
                if (filled == size) {
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                value += bytes!![index]
            }
        }
    }
}
