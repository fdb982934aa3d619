/*
 * Supplies capture handles and builds capture data for a session. It combines device, selfie,
 * consent and phone-code details from the session info with a privacy policy URL fetched from a
 * service. getCaptureData suspends while that fetch runs, so it must be called from a coroutine.
 * The companion holds counters, kept in 0..127 by modulo steps, that no returned value depends on.
 * It also holds a string decoder that maps character pairs through a grid alphabet and resolves
 * helper methods by reflection through DynamicLoader, caching each one under an integer key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * All three collaborators are supplied by the caller. The class only reads from them and stores no
 * per-call result.
 */
class DefaultCaptureDataProvider(
    private val handleProvider: CaptureHandleProvider,
    private val privacyPolicyService: PrivacyPolicyService,
    private val sessionInfo: CaptureSessionInfo
) : CaptureDataProvider {
    /**
     * Returns whatever the handle provider gives, unchanged. The counter writes around the call do
     * not affect the result.
     */
    override fun getCaptureHandle(): CaptureHandle {
        // The modulo keeps the counter in 0..127. With tock at its initial 1, tick becomes 2 here
        // and 50 after the second update.
        tick = (tock + 1) % 128
        val apply = handleProvider.provideHandle()
        tick = (tock + 49) % 128
        return apply
    }

    /**
     * Values are gathered one after another. If the privacy policy fetch throws, the exception
     * propagates, consent and phone code are never read, and no CaptureData is built.
     */
    override suspend fun getCaptureData(): CaptureData {
        val deviceInfo = sessionInfo.deviceInfo()
        val selfieInfo = sessionInfo.selfieInfo()
        val privacyPolicyUrl = fetchPrivacyPolicyUrl()
        val consent = sessionInfo.consent()
        val countryPhoneCode = sessionInfo.countryPhoneCode()
        tock = (tick + 75) % 128
        // The second constructor argument is always passed as null here.
        return CaptureData(countryPhoneCode, null, selfieInfo, deviceInfo, privacyPolicyUrl, consent)
    }

    /**
     * Suspends on the service fetch and returns the url() of its response as is.
     */
    suspend fun fetchPrivacyPolicyUrl(): String {
        tick = (tock + 53) % 128
        val response = privacyPolicyService.fetch()
        val responseString = response.url()
        return responseString
    }

    companion object {
        /**
         * Read by decodeMemberName as the running byte increments added between characters.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private val nameKey = 135
        private var tick = 0
        private var tock = 1
        /**
         * A grid alphabet laid out row by row, width entries per row. Each entry goes through
         * decodeChar before use, and the stored array is left unchanged.
         */
        private var cipherAlphabet: CharArray? = CharArray(0)
        /**
         * Passed through decodeChar to give the grid width used by decodeString.
         */
        private var encodedGridWidth = '\ue9a7'
        private var decodeTick = 0
        private var decodeTock = 1

        // Decodes a digraph-substituted string over the cipher alphabet, then unmasks every char.
        private fun decodeString(length: Int, encoded: String?, shift: Byte): String {
            // A null input leaves source null. Any length above zero then fails on the non-null
            // assertions below.
            val source = if (encoded != null) {
                decodeTock = (decodeTick + 91) % 128
                encoded.toCharArray()
            } else {
                null
            }
            // The row and column fields read later are never assigned in this method. The same
            // state object is only handed to the reflectively loaded methods.
            val state = CipherState()
            var alphabet = cipherAlphabet
            if (alphabet != null) {
                // A fresh decoded copy of the alphabet is built on every call rather than cached.
                val decodedAlphabet = CharArray(alphabet.size)
                for (position in decodedAlphabet.indices) {
                    decodeTock = (decodeTick + 47) % 128
                    decodedAlphabet[position] = decodeChar(alphabet[position])
                }
                alphabet = decodedAlphabet
            }
            val width = decodeChar(encodedGridWidth).code
            var pairLength = length
            val decoded = CharArray(length)
            // With an odd length, the last character has no partner and is only shifted. For
            // length 5, pairs 0-1 and 2-3 go through the grid and index 4 is shifted alone.
            if (length % 2 != 0) {
                decodeTick = (decodeTock + 83) % 128
                pairLength = length - 1
                decoded[pairLength] = (source!![pairLength].code - shift).toChar()
            }
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    state.firstChar = source!![state.index]
                    state.secondChar = source[state.index + 1]
                    // Identical pairs skip the grid. With shift 3, the pair 'd','d' becomes
                    // 'a','a' before the final mask.
                    if (state.firstChar == state.secondChar) {
                        decoded[state.index] = (state.firstChar.code - shift).toChar()
                        decoded[state.index + 1] = (state.secondChar.code - shift).toChar()
                    } else {
                        val locatedColumn = try {
                            // Looked up by key, so the class is loaded and getMethod is run only
                            // when the cache has no entry.
                            var method = DynamicLoader.methodCache.get(-1628500186)
                            if (method == null) {
                                val loaded = DynamicLoader.loadClass(
                                    29 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    3113 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    ((ViewConfiguration.getTapTimeout() shr 16) + 26766).toChar()
                                ) as Class<*>
                                val nameOffset: Byte = -1
                                val nameLength = (nameOffset + 1).toByte()
                                method = loaded.getMethod(
                                    decodeMemberName(nameOffset.toInt(), nameLength, nameLength.toShort()),
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                DynamicLoader.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, state, state, width,
                                state, state, width, state, state, width, state
                            ) as Int
                        } catch (e: Throwable) {
                            // Unwraps the reflection wrapper so the caller sees the underlying
                            // exception. If there is no cause, the throwable is rethrown itself.
                            throw e.cause ?: e
                        }
                        // Three cases follow. If the loaded method's result equals the second
                        // column, a second loaded method picks the first position. If both
                        // characters share a row, each column moves left. Otherwise the columns
                        // are swapped.
                        if (locatedColumn == state.secondColumn) {
                            decodeTock = (decodeTick + 99) % 128
                            val firstPosition = try {
                                var method = DynamicLoader.methodCache.get(649808315)
                                if (method == null) {
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    // While uptime is positive, the sign term is 1, so the seed is
                                    // 27.
                                    val classSeed = 28 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                                    val classOffset = 2633 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                    // complexToFraction of 0 is 0.0, so the third argument becomes
                                    // char code 0.
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val loaded = DynamicLoader.loadClass(
                                        classSeed,
                                        classOffset,
                                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                                    ) as Class<*>
                                    val nameOffset: Byte = -1
                                    val nameLength = (nameOffset + 1).toByte()
                                    method = loaded.getMethod(
                                        decodeMemberName(nameOffset.toInt(), nameLength, (nameLength + 5).toShort()),
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    DynamicLoader.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The row and column are flattened row-major. With width 5, row 2 and
                            // column 3 give position 13.
                            val secondPosition = state.secondRow * width + state.secondColumn
                            decoded[state.index] = alphabet!![firstPosition]
                            decoded[state.index + 1] = alphabet[secondPosition]
                        } else if (state.firstRow == state.secondRow) {
                            decodeTock = (decodeTick + 91) % 128
                            // Adding width - 1 before the modulo moves one column left and wraps
                            // without going negative. With width 5, column 0 becomes 4 and column
                            // 3 becomes 2.
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            state.secondColumn = (state.secondColumn + width - 1) % width
                            val firstPosition = state.firstRow * width + state.firstColumn
                            val secondPosition = state.secondRow * width + state.secondColumn
                            decoded[state.index] = alphabet!![firstPosition]
                            decoded[state.index + 1] = alphabet[secondPosition]
                            decodeTock = (decodeTick + 59) % 128
                        } else {
                            // The columns are exchanged between the two rows. With width 5, first
                            // (1,2) and second (3,0) give positions 5 and 17.
                            val firstPosition = state.firstRow * width + state.secondColumn
                            val secondPosition = state.secondRow * width + state.firstColumn
                            decoded[state.index] = alphabet!![firstPosition]
                            decoded[state.index + 1] = alphabet[secondPosition]
                        }
                    }
                    state.index += 2
                }
            }
            // The XOR mask is applied to every output character after substitution, including
            // shifted pairs and an odd tail.
            for (position in decoded.indices) {
                decoded[position] = (decoded[position].code xor 13722).toChar()
            }
            decodeTock = (decodeTick + 89) % 128
            return String(decoded)
        }

        // Builds a member name from the seed bytes, one byte per character.
        private fun decodeMemberName(offset: Int, lengthSeed: Byte, start: Short): String {
            val source = nameBytes
            var current = start + 66
            var position = offset + 4
            val length = 1 - lengthSeed * 3
            val bytes = ByteArray(length)
            var written = 0
            if (source == null) {
                current = position + length
            }
            while (true) {
                bytes[written] = current.toByte()
                written++
                if (written == length) {
                    // Masking with 0xff turns each signed byte into a char code in 0..255 rather
                    // than a negative value.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                current += source!![position]
            }
        }

        // Maps a character through the dynamically loaded transform.
        private fun decodeChar(value: Char): Char {
            try {
                var method = DynamicLoader.methodCache.get(2012443835)
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    // While elapsed realtime is positive the first argument is 29. Color.alpha(0)
                    // and MeasureSpec.getSize(0) are both 0, giving 3000 and char code 0.
                    val loaded = DynamicLoader.loadClass(
                        30 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                        Color.alpha(0) + 3000,
                        View.MeasureSpec.getSize(0).toChar()
                    ) as Class<*>
                    val nameOffset: Byte = -1
                    val nameLength = (nameOffset + 1).toByte()
                    method = loaded.getMethod(
                        decodeMemberName(nameOffset.toInt(), nameLength, (nameLength.toInt() or 0x38).toShort()),
                        Int::class.javaPrimitiveType
                    )
                    DynamicLoader.methodCache.put(2012443835, method)
                }
                // The character is passed as its int code, and the result is cast back to Char.
                return (method as Method).invoke(null, value.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
